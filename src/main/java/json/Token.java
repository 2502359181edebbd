package json;

/**
 * One token of JSON text as Lexer reads it: a value (type 0, the value in value) or one of the
 * punctuation marks, type 1 '{', 2 '}', 3 '[', 4 ']', 5 ',' and 6 ':'. JsonParser makes type -1
 * for the end of the input.
 */
final class Token {

  final int type;
  final Object value;

  Token(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public String toString() {
    return type == 0 ? "VALUE(" + value + ")" : type == -1 ? "END OF INPUT" : "'" + "?{}[],:".charAt(type) + "'";
  }
}
