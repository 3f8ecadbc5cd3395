package com.zenbetra.pngtuber;

/**
 * Methods with empty bodies. Actions are dispatched from Main instead.
 */
public class PluginActions {


    public void actionSetState() {

    }

    public void actionSendChatMessage() {

    }

    public void actionSendKey() {

    }

    public void actionShowHide() {

    }

    public void actionGroupShowHide() {

    }

    public void actionMoveSprite() {

    }

    public void actionAnimateSprite() {

    }

    public void actionShakeSprite() {

    }

    public void actionBounceSprite() {

    }

}
