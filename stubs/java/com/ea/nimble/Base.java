// Stand-in for the maker's Nimble SDK (not available): the component registry and Nimble's start.
package com.ea.nimble;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds Nimble's components by id. At start it reads the component classes from res/xml/components.xml,
 * calls each one's private static initialize() (which registers it), sets up and restores them in
 * order, tells the app with "nimble.notification.componentIndependentSetupFinished", and then updates
 * the Synergy environment, which ends the start requests.
 */
public class Base {

    private static final Map<String, Component> components = new LinkedHashMap<>();

    /** Registers a component; a later one under the same id replaces the earlier. */
    public static void registerComponent(Component component, String componentId) {
        synchronized (components) {
            components.put(componentId, component);
        }
    }

    /** Returns the component registered under the id, or null. */
    public static Component getComponent(String componentId) {
        synchronized (components) {
            return components.get(componentId);
        }
    }

    /**
     * Tears the components down and starts them again. The stand-in has one set of servers, so the
     * configuration changes nothing else.
     */
    public static void restartWithConfiguration(NimbleConfiguration configuration) {
        for (Component component : componentList()) {
            component.cleanup();
            component.teardown();
        }
        start();
    }

    /** Starts Nimble for the application of the given context; ApplicationLifecycle calls it once. */
    static void setup(Context context) {
        ApplicationEnvironment.setup(context);
        for (String className : readComponentClasses(context)) {
            try {
                Method initialize = Class.forName(className).getDeclaredMethod("initialize");
                initialize.setAccessible(true);
                initialize.invoke(null);
            } catch (Exception e) {
                Log.Helper.LOGES("Base", "Cannot initialize component " + className + ": " + e);
            }
        }
        start();
    }

    private static void start() {
        List<Component> list = componentList();
        for (Component component : list) {
            component.setup();
        }
        for (Component component : list) {
            component.restore();
        }
        Utility.sendBroadcast("nimble.notification.componentIndependentSetupFinished", null);
        ISynergyEnvironment environment = SynergyEnvironment.getComponent();
        if (environment != null) {
            environment.checkAndInitiateSynergyEnvironmentUpdate();
        }
    }

    private static List<Component> componentList() {
        synchronized (components) {
            return new ArrayList<>(components.values());
        }
    }

    /** Reads the "class" attribute of each component element, in file order. */
    private static List<String> readComponentClasses(Context context) {
        List<String> classNames = new ArrayList<>();
        int id = context.getResources().getIdentifier("components", "xml", context.getPackageName());
        if (id == 0) {
            Log.Helper.LOGWS("Base", "No res/xml/components.xml: no components");
            return classNames;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("component")) {
                    classNames.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            Log.Helper.LOGES("Base", "Cannot read res/xml/components.xml: " + e);
        } finally {
            parser.close();
        }
        return classNames;
    }
}
