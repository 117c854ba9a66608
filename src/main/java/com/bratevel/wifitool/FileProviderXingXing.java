/*
 * An empty FileProvider subclass that inherits all behavior, giving a separate class name for the
 * provider.
 */
package com.bratevel.wifitool;

import androidx.core.content.FileProvider;

public class FileProviderXingXing extends FileProvider
{
}
