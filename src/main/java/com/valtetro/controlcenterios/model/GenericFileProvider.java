/*
 * Subclasses the AndroidX FileProvider and adds nothing, so all its behaviour is inherited.
 */
package com.valtetro.controlcenterios.model;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
