/*
 * Three webview height ratios for shared content: full, tall, compact.
 */
package app.share.model;

public enum WebviewHeightRatio {
    WebviewHeightRatioFull,

    WebviewHeightRatioTall,

    WebviewHeightRatioCompact
}
