package com.obtabex.etchetag.Utils;

import androidx.core.content.FileProvider;

/**
 * A very simple ContentProvider class.  This merely delegates all calls
 * to the FileProvider class.
 */
public class GenericFileProvider extends FileProvider {
}
