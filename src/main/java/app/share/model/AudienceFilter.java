/*
 * Two audience filters, separating users of the app from non-users.
 */
package app.share.model;

public enum AudienceFilter {

    APP_USERS,

    APP_NON_USERS

}
