/*
 * Models one accessibility action as a platform AccessibilityNodeInfo.AccessibilityAction where
 * the running API level offers one, and builds a fixed set of them once in a static initializer.
 * Each construction picks its action object by SDK level: the framework constant where the level
 * supports it, and otherwise a null. The constructor then turns that null into an action built
 * from the numeric id on 21 and up, and keeps it as null below 21. Equality and hashing look only
 * at that action object, and getId2 reads the id back from it. performCommand runs an optional
 * ViewCommand, first creating an instance of the argument class tied to the action.
 */
package accessibility;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat SCROLL_BACKWARD;
    public static final AccessibilityActionCompat SCROLL_DOWN;
    public static final AccessibilityActionCompat SCROLL_FORWARD;
    public static final AccessibilityActionCompat SCROLL_UP;
    /**
     * Holds an AccessibilityNodeInfo.AccessibilityAction whenever the SDK is 21 or higher, because
     * the constructor replaces a null with a new action there; below 21 it is whatever object was
     * passed, so it may be null, and equals and hashCode handle that.
     */
    final Object action;
    /**
     * Class whose no-argument constructor performCommand calls reflectively; it is null for
     * actions that take no argument, and a class that is not a ViewCommandArgument fails the cast
     * there and is logged.
     */
    private final Class commandArgumentClass;
    /**
     * Command run by performCommand; when it is null, performCommand returns false without
     * touching the argument class.
     */
    protected final ViewCommand command;

    static {
        // The ids from 1 up to 2097152 each double the previous one, so every id is a single bit;
        // on SDK 21 and above each construction builds a platform action with that id and a null
        // label.
        new AccessibilityActionCompat(null, 1, null);
        new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        // The argument class is paired with the id here and is read only by performCommand; ids
        // without one take null.
        new AccessibilityActionCompat(null, 256, GranularityArgument.class);
        new AccessibilityActionCompat(null, 512, GranularityArgument.class);
        new AccessibilityActionCompat(null, 1024, HtmlElementArgument.class);
        new AccessibilityActionCompat(null, 2048, HtmlElementArgument.class);
        // Kept in a public constant so callers can match against it with equals, which compares
        // the action objects.
        SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null);
        SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SelectionArgument.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, TextArgument.class);

        // Reused for every level-gated action below, so each block must assign it on both branches
        // before the next construction reads it.
        Object action;

        // On 23 and above the framework's own constant is reused; below that the null makes the
        // constructor create an equivalent action from the id on 21 and 22, for example new
        // AccessibilityAction(android.R.id.accessibilityActionScrollUp, null) for SCROLL_UP, and
        // keep null on older levels.
        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionShowOnScreen, null);

        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionScrollToPosition, ScrollPositionArgument.class);


        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
        } else {
            action = null;
        }
        SCROLL_UP = new AccessibilityActionCompat(action, android.R.id.accessibilityActionScrollUp, null);


        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionScrollLeft, null);


        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
        } else {
            action = null;
        }
        SCROLL_DOWN = new AccessibilityActionCompat(action, android.R.id.accessibilityActionScrollDown, null);


        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionScrollRight, null);


        // The page actions need SDK 29, so on 21 to 28 they come from the id-based path of the
        // constructor instead.
        if (Build.VERSION.SDK_INT >= 29) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionPageUp, null);


        if (Build.VERSION.SDK_INT >= 29) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionPageDown, null);


        if (Build.VERSION.SDK_INT >= 29) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionPageLeft, null);


        if (Build.VERSION.SDK_INT >= 29) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionPageRight, null);


        if (Build.VERSION.SDK_INT >= 23) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionContextClick, null);


        // Set progress needs 24, move window 26, the tooltip actions 28 and the last two 30; below
        // each level the constructor builds the action from its id.
        if (Build.VERSION.SDK_INT >= 24) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionSetProgress, ProgressArgument.class);


        if (Build.VERSION.SDK_INT >= 26) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionMoveWindow, WindowArgument.class);


        if (Build.VERSION.SDK_INT >= 28) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionShowTooltip, null);


        if (Build.VERSION.SDK_INT >= 28) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionHideTooltip, null);


        if (Build.VERSION.SDK_INT >= 30) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionPressAndHold, null);


        if (Build.VERSION.SDK_INT >= 30) {
            action = AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
        } else {
            action = null;
        }
        new AccessibilityActionCompat(action, android.R.id.accessibilityActionImeEnter, null);

    }

    /**
     * Picks the stored action: below 21 the argument as given, and from 21 on a new platform
     * action when the argument is null, else the argument itself; command is set to null here.
     */
    AccessibilityActionCompat(Object obj, int id, Class commandArgumentClass) {
        this.command = null;
        if (Build.VERSION.SDK_INT < 21) {
            this.action = obj;
        } else if (obj == null) {
            // no platform action given: create one for this id
            this.action = new AccessibilityNodeInfo.AccessibilityAction(id, null);
        } else {
            this.action = obj;
        }
        this.commandArgumentClass = commandArgumentClass;
    }

    /**
     * With a command, it builds one argument instance by reflection when an argument class is set
     * and logs any exception from that step without stopping, then returns the command's result;
     * without a command it returns false.
     */
    public final boolean performCommand(View obj) {
        if (command != null) {
            Class commandArgumentClass = this.commandArgumentClass;

            if (commandArgumentClass != null) {
                try {
                    // Needs an accessible no-argument constructor; a missing one, an abstract
                    // class or a failed cast all end in the catch below.
                    ViewCommandArgument viewCommandArg = (ViewCommandArgument) commandArgumentClass.getDeclaredConstructor().newInstance();
                    viewCommandArg.getClass();
                } catch (Exception e) {
                    Object className;
                    if (commandArgumentClass == null) {
                        className = "null";
                    } else {
                        className = commandArgumentClass.getName();
                    }
                    Log.e("A11yActionCompat",
                            "Failed to execute command with argument class ViewCommandArgument: ".concat(String.valueOf(className)), e);
                }
            }
            return command.perform();
        } else {
            return false;
        }
    }

    /**
     * Ids, argument classes and commands are ignored; two instances are equal when both actions
     * are null or the actions are equal.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }

        AccessibilityActionCompat accessibilityActionCompat = (AccessibilityActionCompat) obj;
        if (action == null) {
            if (accessibilityActionCompat.action != null)
                return false;
        } else if (!action.equals(accessibilityActionCompat.action)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the id from the platform action on 21 and up, which the constructor makes non-null
     * there; below 21 it returns 0.
     */
    public final int getId2() {
        if (Build.VERSION.SDK_INT >= 21) {
            return ((AccessibilityNodeInfo.AccessibilityAction) action).getId();
        }
        return 0;
    }

    /**
     * Uses the same field as equals, so equal instances hash alike; a null action gives 0.
     */
    public final int hashCode() {
        if (action != null) {
            return action.hashCode();
        }
        return 0;
    }
}
