/*
 * Runs at compile time and turns the plugin's annotations into two JSON resources in the class
 * output: entry.tp, which describes the plugin, and info.json, which lists states, events and
 * actions for documentation. Each call builds both documents from scratch. Plugin info and
 * settings go onto the root first, and categories are then built into a map keyed by id. States,
 * events, actions and connectors are each attached to the category whose id they name. States,
 * events and actions also add a record to the docs object that shares their choice, data or
 * local-state arrays with the entry.tp objects. Multi-language names are parsed by
 * addTranslatedAttribute and getEnglish.
 */
package com.zenbetra.pngtuber.TouchPortal.annotations;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Only these seven top-level annotations are claimed; nested ones such as TPLines, TPActionData,
 * TPSubCategory or TPEventLocalStates are read through the annotation that contains them.
 */
@SupportedAnnotationTypes({"com.zenbetra.pngtuber.TouchPortal.annotations.TPCategory",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPAction",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPConnector",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPState",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPSettings",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPEvent",
        "com.zenbetra.pngtuber.TouchPortal.annotations.TPPluginInfo",})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class TppBuilderProcessor extends AbstractProcessor {

    // Called once per processing round with the elements of that round; no state is kept between
    // calls, so each call rebuilds both documents from only what roundEnv reports.
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Reported as a warning so that it shows in normal compiler output; the message appears on
        // every round.
        processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING, "Annotation processor started.");
        System.err.println("Annotation processor started.");

        // The three arrays are put into docsJson before they are filled; later adds still appear
        // because docsJson holds these same array instances.
        JSONObject docsJson = new JSONObject();
        JSONArray docsActionsJson = new JSONArray();
        JSONArray docsStatesJson = new JSONArray();
        JSONArray docsEventsJson = new JSONArray();
        docsJson.put("states", docsStatesJson);
        docsJson.put("events", docsEventsJson);
        docsJson.put("actions", docsActionsJson);

        // Root of entry.tp; the sections below add keys in a fixed order, but the written key
        // order follows json-simple's HashMap-based JSONObject.
        JSONObject root = new JSONObject();

        // If several types carry TPPluginInfo, each one overwrites the same root keys, so only one
        // survives, and which one depends on iteration order.
        Set<? extends Element> pluginInfos = roundEnv.getElementsAnnotatedWith(TPPluginInfo.class);
        for (Element elem : pluginInfos) {
            TPPluginInfo config = elem.getAnnotation(TPPluginInfo.class);
            root.put("api", config.api());
            root.put("version", config.version());
            root.put("name", config.name());
            root.put("id", config.pluginId());
            // With the default start command and pluginId "demo", this gives "java
            // -Dfile.encoding=UTF-8 -jar -Dapp.id=demo plugin.jar"; String.replace rewrites every
            // "-jar" occurrence literally.
            root.put("plugin_start_cmd", config.startCommand().replace("-jar", "-jar -Dapp.id=" + config.pluginId()));
            root.put("settingsDescription", config.settingDescription());
            JSONObject configuration = new JSONObject();
            configuration.put("colorDark", config.colorDark());
            configuration.put("colorLight", config.colorLight());
            configuration.put("parentCategory", config.parentCategory());
            root.put("configuration", configuration);
        }

        // The settings array is always written, even when no method carries TPSettings.
        JSONArray settingsArray = new JSONArray();
        Set<? extends Element> settings = roundEnv.getElementsAnnotatedWith(TPSettings.class);
        for (Element elem : settings) {
            TPSettings ts = elem.getAnnotation(TPSettings.class);
            JSONObject settingsJson = new JSONObject();
            settingsJson.put("name", ts.name());
            settingsJson.put("default", ts.defValue());

            // type is copied as given, while the check below compares it ignoring case.
            settingsJson.put("type", ts.type());
            settingsJson.put("readOnly", ts.isReadOnly());
            // A setting of type "text", in any letter case, gets only isPassword; every other type
            // gets bounds instead, so the two are never both present.
            if(ts.type().equalsIgnoreCase("text")){
                settingsJson.put("isPassword", ts.isPassword());
            }else{
                // For example, minValue 0 is above -999999.0 and is written, while leaving the
                // default, or any value at or below it, omits the key; maxValue works the same way
                // against 999999.0.
                if (ts.minValue()>-999999.0) settingsJson.put("minValue", ts.minValue());
                if (ts.maxValue()<999999.0) settingsJson.put("maxValue", ts.maxValue());
            }

            JSONArray valuesArray = new JSONArray();
            for (String s : ts.choices()) {
               valuesArray.add(s);
            }

            // Always written; with no choices it is an empty array.
            settingsJson.put("choices", valuesArray);

            // The trimmed title and body decide whether the tooltip appears, but the untrimmed
            // strings are the ones written.
            if(!ts.tooltip().title().trim().isEmpty() || !ts.tooltip().body().trim().isEmpty()){
                JSONObject tooltipJson = new JSONObject();
                tooltipJson.put("title", ts.tooltip().title());
                tooltipJson.put("body", ts.tooltip().body());
                tooltipJson.put("docUrl", ts.tooltip().docUrl());
                settingsJson.put("tooltip", tooltipJson);
            }

            settingsArray.add(settingsJson);
        }
        root.put("settings", settingsArray);

        // Built before the other sections because states, events, actions and connectors look up
        // their category here; a duplicate category id replaces the earlier category in the map.
        Map<String, JSONObject> categoriesMap = new HashMap<>();
        for (Element elem : roundEnv.getElementsAnnotatedWith(TPCategory.class)) {
            TPCategory catAnn = elem.getAnnotation(TPCategory.class);
            JSONObject category = new JSONObject();
            category.put("id", catAnn.id());
            // The name goes through language parsing, so "en:Main" becomes name "Main"; a value
            // with no colon, such as "Main", adds no name key at all.
            addTranslatedAttribute(category, "name", catAnn.name());
            category.put("imagepath", catAnn.imagepath());
            // Empty arrays are created up front so that later sections can cast and add to them
            // without a null check.
            category.put("actions", new JSONArray());
            category.put("events", new JSONArray());
            category.put("states", new JSONArray());
            category.put("connectors", new JSONArray());

            JSONArray subCatArray = new JSONArray();
            // Subcategory names are copied verbatim, with no language splitting.
            for (TPSubCategory s : catAnn.subCategories()) {
                JSONObject subCategoryJson = new JSONObject();
                subCategoryJson.put("id", s.id());
                subCategoryJson.put("name", s.name());
                subCategoryJson.put("imagepath", s.imagepath());
                subCatArray.add(subCategoryJson);
            }
            category.put("subCategories", subCatArray);

            categoriesMap.put(catAnn.id(), category);
        }

        Set<? extends Element> states = roundEnv.getElementsAnnotatedWith(TPState.class);
        for (Element elem : states) {
            TPState stateAnn = elem.getAnnotation(TPState.class);
            JSONObject state = new JSONObject();
            state.put("id", stateAnn.id());
            state.put("type", stateAnn.type());
            // The state's name is stored under the key desc in entry.tp, while the docs record
            // below uses name.
            state.put("desc", stateAnn.name());
            state.put("default", stateAnn.defValue());

            JSONArray valuesArray = new JSONArray();
            for (String s : stateAnn.valueChoices()) {
                valuesArray.add(s);
            }
            // The same valuesArray instance is also put into the docs record, so both documents
            // serialize the same list.
            state.put("valueChoices", valuesArray);
            state.put("parentGroup", stateAnn.parentGroup());
            // When categoryId matches no category, the state is left out of entry.tp, but the docs
            // record below is still added.
            JSONObject category = categoriesMap.get(stateAnn.categoryId());
            if (category != null) {
                ((JSONArray) category.get("states")).add(state);
            }

            JSONObject docObj = new JSONObject();
            docObj.put("id", stateAnn.id());
            docObj.put("name", stateAnn.name());
            docObj.put("default", stateAnn.defValue());
            docObj.put("choices", valuesArray);
            docObj.put("description", stateAnn.docDescription());
            docsStatesJson.add(docObj);
        }

        Set<? extends Element> events = roundEnv.getElementsAnnotatedWith(TPEvent.class);
        for (Element elem : events) {
            TPEvent eventAnn = elem.getAnnotation(TPEvent.class);
            JSONObject event = new JSONObject();
            event.put("id", eventAnn.id());
            event.put("name", eventAnn.name());
            event.put("type", eventAnn.type());
            event.put("format", eventAnn.format());

            JSONArray valuesArray = new JSONArray();
            for (String s : eventAnn.valueChoices()) {
                valuesArray.add(s);
            }

            event.put("valueChoices", valuesArray);
            event.put("valueType", eventAnn.valueType());
            event.put("valueStateId", eventAnn.valueStateId());
            event.put("compareOptions", eventAnn.compareOptions());
            // The key appears only when subCategoryId holds non-blank text, so the default empty
            // string leaves it out.
            if(eventAnn.subCategoryId() != null && !eventAnn.subCategoryId().trim().isEmpty()) {
                event.put("subCategoryId", eventAnn.subCategoryId());
            }

            JSONArray localStatesArray = new JSONArray();
            for (TPEventLocalStates s : eventAnn.localStates()) {
                JSONObject stateJson = new JSONObject();
                stateJson.put("id", s.id());
                stateJson.put("name", s.name());
                // parentCategory is written even when it is the default empty string.
                stateJson.put("parentCategory", s.parentCategory());
                if (s.arrayObjectId() != -1){
                    stateJson.put("isArrayObject", true);
                    switch (s.arrayObjectId()){
                        case 0:
                            break;
                        case 2:
                            break;
                    }
                }

                localStatesArray.add(stateJson);
            }

            // Always written, as an empty array when the event has no local states.
            event.put("localstates", localStatesArray);
            // As with states, an unknown categoryId drops the event from entry.tp but not from
            // info.json.
            JSONObject category = categoriesMap.get(eventAnn.categoryId());
            if (category != null) {
                ((JSONArray) category.get("events")).add(event);
            }

            JSONObject docObj = new JSONObject();
            docObj.put("id", eventAnn.id());
            docObj.put("name", eventAnn.name());
            // The docs record reuses the event's valuesArray and localStatesArray instances rather
            // than building new ones.
            docObj.put("choices", valuesArray);
            docObj.put("localstates", localStatesArray);
            docObj.put("description", eventAnn.docDescription());
            docsEventsJson.add(docObj);
        }

        Set<? extends Element> actions = roundEnv.getElementsAnnotatedWith(TPAction.class);
        for (Element elem : actions) {
            TPAction actionAnn = elem.getAnnotation(TPAction.class);
            JSONObject action = new JSONObject();
            action.put("id", actionAnn.id());
            // Same language parsing as category names, so, for example, "en:Play;de:Spielen"
            // yields name "Play" and name_de "Spielen".
            addTranslatedAttribute(action, "name", actionAnn.name());
            action.put("type", actionAnn.type());
            action.put("prefix", actionAnn.prefix());
            if(actionAnn.subCategoryId() != null && !actionAnn.subCategoryId().trim().isEmpty()){
                action.put("subCategoryId", actionAnn.subCategoryId());
            }

            // lines holds only an action key; one TPLines with language "default" and a line "Do
            // {$x$}" becomes {"action":[{"language":"default","data":[{"lineFormat":"Do
            // {$x$}"}]}]}.
            JSONObject linesContainer = new JSONObject();
            JSONArray actionLinesArray = new JSONArray();
            for (TPLines linesObj : actionAnn.actionLines()) {
                JSONObject linesJson = new JSONObject();
                linesJson.put("language", linesObj.language());

                JSONArray dataArray = new JSONArray();
                for (TPLine line : linesObj.data()) {
                    JSONObject lineJson = new JSONObject();
                    lineJson.put("lineFormat", line.lineFormat());
                    dataArray.add(lineJson);
                }
                linesJson.put("data", dataArray);

                actionLinesArray.add(linesJson);
            }
            linesContainer.put("action", actionLinesArray);
            action.put("lines", linesContainer);

            // This dataArray is declared after the loop above, whose own dataArray has already
            // gone out of scope; it is shared with the docs record below.
            JSONArray dataArray = new JSONArray();
            for (TPActionData actionData : actionAnn.data()) {
                JSONObject dataJson = new JSONObject();
                dataJson.put("id", actionData.id());
                dataJson.put("type", actionData.type());
                dataJson.put("label", actionData.label());
                dataJson.put("default", actionData.def());

                JSONArray valuesArray = new JSONArray();
                for (String s : actionData.valueChoices()) {
                    valuesArray.add(s);
                }
                dataJson.put("valueChoices", valuesArray);
                dataArray.add(dataJson);
            }
            action.put("data", dataArray);

            // An action whose categoryId matches no category is still documented in info.json but
            // absent from entry.tp.
            JSONObject category = categoriesMap.get(actionAnn.categoryId());
            if (category != null) {
                ((JSONArray) category.get("actions")).add(action);
            }

            JSONObject docObj = new JSONObject();
            docObj.put("id", actionAnn.id());
            // Docs take a single English name: "de:Spielen;en:Play" gives "Play", and a name with
            // no en segment is kept whole.
            docObj.put("name", getEnglish(actionAnn.name()));
            docObj.put("data", dataArray);
            docObj.put("description", actionAnn.docDescription());
            docsActionsJson.add(docObj);
        }

        // Connectors go only into entry.tp; no docs record is made for them.
        Set<? extends Element> connectors = roundEnv.getElementsAnnotatedWith(TPConnector.class);
        for (Element elem : connectors) {
            TPConnector connectorAnn = elem.getAnnotation(TPConnector.class);
            JSONObject connector = new JSONObject();
            connector.put("id", connectorAnn.id());
            connector.put("name", connectorAnn.name());
            connector.put("format", connectorAnn.format());

            // supportedTypes is added only when the array has at least one entry.
            if(connectorAnn.supportedTypes()!= null && connectorAnn.supportedTypes().length > 0) {
                JSONArray valuesArray = new JSONArray();
                for (String s : connectorAnn.supportedTypes()) {
                    valuesArray.add(s);
                }
                connector.put("supportedTypes", valuesArray);
            }

            // Data fields use the same object shape as action data: id, type, label, default and
            // valueChoices.
            JSONArray dataArray = new JSONArray();
            for (TPActionData actionData : connectorAnn.data()) {
                JSONObject dataJson = new JSONObject();
                dataJson.put("id", actionData.id());
                dataJson.put("type", actionData.type());
                dataJson.put("label", actionData.label());
                dataJson.put("default", actionData.def());

                JSONArray valuesArray = new JSONArray();
                for (String s : actionData.valueChoices()) {
                    valuesArray.add(s);
                }
                dataJson.put("valueChoices", valuesArray);
                dataArray.add(dataJson);
            }
            connector.put("data", dataArray);

            // An unknown categoryId leaves the connector out entirely, since it has no docs entry
            // either.
            JSONObject category = categoriesMap.get(connectorAnn.categoryId());
            if (category != null) {
                ((JSONArray) category.get("connectors")).add(connector);
            }
        }

        JSONArray categories = new JSONArray();
        // The order of categories follows HashMap iteration, not the order of declarations in
        // source.
        categories.addAll(categoriesMap.values());
        root.put("categories", categories);

        // entry.tp is written at the root of the class output; an IOException is printed and
        // swallowed, so the info.json write below and the compilation both continue.
        try {
            FileObject file = processingEnv.getFiler()
                    .createResource(
                            StandardLocation.CLASS_OUTPUT,
                            "",
                            "entry.tp"
                    );
            try (Writer writer = file.openWriter()) {
                writer.write(root.toJSONString());
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        // Written independently of entry.tp, so either file can be produced when the other one
        // fails.
        try {
            FileObject file = processingEnv.getFiler()
                    .createResource(
                            StandardLocation.CLASS_OUTPUT,
                            "",
                            "info.json"
                    );
            try (Writer writer = file.openWriter()) {
                writer.write(docsJson.toJSONString());
            }
        } catch (IOException e){
            e.printStackTrace();
        }

        // Returning true claims the listed annotations, so later processors are not asked to
        // handle them.
        return true;
    }


    // Splits "lang:text;lang:text" and stores English under the tag, others under tag_lang
    private void addTranslatedAttribute(JSONObject json, String tag, String value) {
        // Segments are separated by ';'; a value with no ';' is a single segment.
        String[] translations = value.split(";");
        for (int i = 0; i < translations.length; i++) {
            String translationRaw = translations[i];
            // The whole segment is trimmed before the split on the first colon only, so "en:a:b"
            // gives text "a:b", while "en: Play" keeps the leading space in " Play".
            String[] translationSplit = translationRaw.trim().split(":", 2);
            // A segment without a colon is skipped and adds no key.
            if (translationSplit.length == 2) {
                String langCode = translationSplit[0];
                String text = translationSplit[1];
                // The language code is matched ignoring case; if several segments are en, the last
                // one written wins.
                if (langCode.equalsIgnoreCase("en")) {
                    json.put(tag, text);
                } else {
                    // For example, "de:Spielen" with tag "name" is stored under name_de.
                    json.put(tag+"_"+langCode, text);
                }
            }
        }
    }

    // Uses the same splitting and trimming as addTranslatedAttribute, but returns the first
    // segment whose code is en in any case; for example, "de:Spielen;en:Play" gives "Play".
    private String getEnglish(String value) {
        String[] translations = value.split(";");
        for (int i = 0; i < translations.length; i++) {
            String translationRaw = translations[i];
            String[] translationSplit = translationRaw.trim().split(":", 2);
            if (translationSplit.length == 2) {
                String langCode = translationSplit[0];
                String text = translationSplit[1];
                if (langCode.equalsIgnoreCase("en")) {
                    return text;
                }
            }
        }
        // With no en segment, the raw input comes back whole: "de:Spielen" stays "de:Spielen" and
        // a plain "Play" stays "Play".
        return value;
    }

}
