/*
 * Declares the plugin's Touch Portal actions through annotations. Each TPAction gives an action
 * id, a line format whose {$...$} placeholders name the data ids, and the data fields with their
 * types and defaults. The annotated methods have empty bodies; the actions are carried out in
 * Main, which matches the action id and reads each data id with getData. The category id pngtuber
 * ties them to the category declared on Main.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.annotations.TPAction;
import com.zenbetra.pngtuber.TouchPortal.annotations.TPActionData;
import com.zenbetra.pngtuber.TouchPortal.annotations.TPLine;
import com.zenbetra.pngtuber.TouchPortal.annotations.TPLines;

public class PluginActions {


    /**
     * Free text, so any state name or number the user types is passed on as a string.
     */
    @TPAction(id = "tpPngTuberAction001", name = "en:Set character state", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Set character state to {$ptCharacterState$}")),
            data = @TPActionData(id = "ptCharacterState", type = "text", label = "State name or number"))
    public void actionSetState() {

    }

    /**
     * The choice has no fixed valueChoices; ConnectionManager fills ptStatesList with state names
     * from list_states replies.
     */
    @TPAction(id = "tpPngTuberAction101", name = "en:Set character state from list", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Set character state to {$ptStatesList$}")),
            data = @TPActionData(id = "ptStatesList", type = "choice", label = "State"))
    public void actionSetStateFromList() {

    }

    public void actionSendChatMessage() {

    }

    @TPAction(id = "tpPngTuberAction002", name = "en:Press a key", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Press key {$ptKeyName$}")),
            data = @TPActionData(id = "ptKeyName", type = "text", label = "Key"))
    public void actionSendKey() {

    }

    /**
     * Toggle is the default; the chosen word is sent as the ptOption string to doSpriteVisibility.
     */
    @TPAction(id = "tpPngTuberAction003", name = "en:Show or hide a sprite", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "{$ptOption$} sprite {$ptSpriteId$}")),
            data = {@TPActionData(id = "ptOption", type = "choice", label = "Option", def = "Toggle", valueChoices = {"Show", "Hide", "Toggle"}),
                    @TPActionData(id = "ptSpriteId", type = "text", label = "Sprite id or name")})
    public void actionShowHide() {

    }

    /**
     * Same option choices as the sprite action, applied to a group id or name.
     */
    @TPAction(id = "tpPngTuberAction004", name = "en:Show or hide a group", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "{$ptOption$} group {$ptGroupId$}")),
            data = {@TPActionData(id = "ptOption", type = "choice", label = "Option", def = "Toggle", valueChoices = {"Show", "Hide", "Toggle"}),
                    @TPActionData(id = "ptGroupId", type = "text", label = "Group id or name")})
    public void actionGroupShowHide() {

    }

    /**
     * X and Y default to 0 and duration to 1; ptDelay has no default, and every field is text
     * passed as a string.
     */
    @TPAction(id = "tpPngTuberAction005", name = "en:Move a sprite", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Move sprite {$ptSpriteName$} to x {$ptLocX$} y {$ptLocY$} in {$ptDuration$} s, reset after {$ptDelay$} s")),
            data = {@TPActionData(id = "ptSpriteName", type = "text", label = "Sprite name"),
                    @TPActionData(id = "ptLocX", type = "text", label = "X", def = "0"),
                    @TPActionData(id = "ptLocY", type = "text", label = "Y", def = "0"),
                    @TPActionData(id = "ptDuration", type = "text", label = "Duration", def = "1"),
                    @TPActionData(id = "ptDelay", type = "text", label = "Reset delay")})
    public void actionMoveSprite() {

    }

    /**
     * Scale defaults to 1 on both axes, rotation to 0 and duration to 1; the reset delay has no
     * default.
     */
    @TPAction(id = "tpPngTuberAction006", name = "en:Animate a sprite", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Animate sprite {$ptSpriteName$} to scale {$ptScaleX$} x {$ptScaleY$}, rotation {$ptRotation$} in {$ptDuration$} s, reset after {$ptDelay$} s")),
            data = {@TPActionData(id = "ptSpriteName", type = "text", label = "Sprite id or name"),
                    @TPActionData(id = "ptScaleX", type = "text", label = "Scale X", def = "1"),
                    @TPActionData(id = "ptScaleY", type = "text", label = "Scale Y", def = "1"),
                    @TPActionData(id = "ptRotation", type = "text", label = "Rotation", def = "0"),
                    @TPActionData(id = "ptDuration", type = "text", label = "Duration", def = "1"),
                    @TPActionData(id = "ptDelay", type = "text", label = "Reset delay")})
    public void actionAnimateSprite() {

    }

    /**
     * Intensity defaults to 10 and duration to 1; unlike move and animate there is no reset delay
     * field.
     */
    @TPAction(id = "tpPngTuberAction007", name = "en:Shake a sprite", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Shake sprite {$ptSpriteName$} with intensity {$ptIntensity$} for {$ptDuration$} s")),
            data = {@TPActionData(id = "ptSpriteName", type = "text", label = "Sprite id or name"),
                    @TPActionData(id = "ptIntensity", type = "text", label = "Intensity", def = "10"),
                    @TPActionData(id = "ptDuration", type = "text", label = "Duration", def = "1")})
    public void actionShakeSprite() {

    }

    /**
     * Height defaults to 20 and duration to 1; both are passed as strings to doBounceSprite in
     * that order after the sprite name.
     */
    @TPAction(id = "tpPngTuberAction008", name = "en:Bounce a sprite", categoryId = "pngtuber",
            actionLines = @TPLines(data = @TPLine(lineFormat = "Bounce sprite {$ptSpriteName$} {$ptHeight$} high for {$ptDuration$} s")),
            data = {@TPActionData(id = "ptSpriteName", type = "text", label = "Sprite id or name"),
                    @TPActionData(id = "ptHeight", type = "text", label = "Height", def = "20"),
                    @TPActionData(id = "ptDuration", type = "text", label = "Duration", def = "1")})
    public void actionBounceSprite() {

    }

}
