/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.ralratra.sdui;

import androidx.core.content.FileProvider;

public class PactSDKFileProvider extends FileProvider {
}
