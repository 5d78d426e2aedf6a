/*
 * Parses a wizard script into its ordered WizardAction elements. The main URI is read from the
 * built-in string; any other URI is read as the raw resource named by its last path segment, in
 * the package named by its authority. next picks an explicit resultCode match, then a result
 * without a code, then the following action, and gives null after the last. intentFor adds the
 * scriptUri and actionId extras.
 */
package com.android.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the setup wizard's script engine (host side). A script lists WizardActions, each
 * an intent URI and its results; the next action is the first result whose resultCode matches,
 * else the first result without one, else the next action in the file.
 */
public class WizardScript {

    /** The stand-in wizard's own main script: the OEM pre-setup, the OEM post-setup, done. */
    public static final String MAIN_URI = "android.resource://com.android.setupwizard/raw/main_script";

    private static final String MAIN_SCRIPT =
            "<WizardScript wizard:firstAction=\"oem_pre_setup\">"
            + "<WizardAction id=\"oem_pre_setup\" wizard:uri=\"intent:#Intent;action=com.android.setupwizard.OEM_PRE_SETUP;end\"/>"
            + "<WizardAction id=\"oem_post_setup\" wizard:uri=\"intent:#Intent;action=com.android.setupwizard.OEM_POST_SETUP;end\"/>"
            + "</WizardScript>";

    public final String uri;
    public final String firstAction;
    private final List<Element> actions = new ArrayList<Element>();

    public WizardScript(Context context, String uri) throws Exception {
        this.uri = uri;
        InputStream in;
        if (MAIN_URI.equals(uri)) {
            in = new ByteArrayInputStream(MAIN_SCRIPT.getBytes(StandardCharsets.UTF_8));
        } else {
            Uri parsed = Uri.parse(uri);
            String name = parsed.getLastPathSegment();
            int id = context.getResources().getIdentifier(name, "raw", parsed.getAuthority());
            if (id == 0) {
                throw new IllegalArgumentException("no wizard script " + uri);
            }
            in = context.getResources().openRawResource(id);
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        firstAction = doc.getDocumentElement().getAttribute("wizard:firstAction");
        NodeList list = doc.getElementsByTagName("WizardAction");
        for (int i = 0; i < list.getLength(); i++) {
            actions.add((Element) list.item(i));
        }
    }

    /** The id of the action that follows actionId for this result code; null at the script's end. */
    public String next(String actionId, int resultCode) {
        int index = indexOf(actionId);
        NodeList results = actions.get(index).getElementsByTagName("result");
        for (int i = 0; i < results.getLength(); i++) {
            Element result = (Element) results.item(i);
            if (String.valueOf(resultCode).equals(result.getAttribute("wizard:resultCode"))) {
                return result.getAttribute("wizard:action");
            }
        }
        for (int i = 0; i < results.getLength(); i++) {
            Element result = (Element) results.item(i);
            if (!result.hasAttribute("wizard:resultCode")) {
                return result.getAttribute("wizard:action");
            }
        }
        return index + 1 < actions.size() ? actions.get(index + 1).getAttribute("id") : null;
    }

    /** The intent that starts an action, carrying this script and the action id. */
    public Intent intentFor(String actionId) throws URISyntaxException {
        Intent intent = Intent.parseUri(actions.get(indexOf(actionId)).getAttribute("wizard:uri"), 0);
        intent.putExtra("scriptUri", uri);
        intent.putExtra("actionId", actionId);
        return intent;
    }

    private int indexOf(String actionId) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getAttribute("id").equals(actionId)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no action " + actionId + " in " + uri);
    }
}
