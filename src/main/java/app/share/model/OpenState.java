/*
 * Two states, open and closed, with mixed-case constant names.
 */
package app.share.model;

public enum OpenState {

    Open, Closed;
}
