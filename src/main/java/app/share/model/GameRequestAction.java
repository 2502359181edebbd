/*
 * Three game request actions: send, ask for, and take a turn.
 */
package app.share.model;

public enum GameRequestAction {

  SEND,
  ASKFOR,

  TURN
}
