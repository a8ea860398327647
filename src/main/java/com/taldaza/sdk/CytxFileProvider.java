/*
 * Inherits all behaviour from androidx FileProvider, adding no code of its own.
 */
package com.taldaza.sdk;

import androidx.core.content.FileProvider;

public class CytxFileProvider extends FileProvider {
}
