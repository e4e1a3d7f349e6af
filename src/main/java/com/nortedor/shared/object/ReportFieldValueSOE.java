/*
 * A field's text value plus an optional picture file.
 */
package com.nortedor.shared.object;

import java.io.File;

public class ReportFieldValueSOE {
    public String Value;
    public File PictureFile;
}
