/*
 * Holds the four values sccHttpPost writes. The fields are final, but the constructor keeps the
 * caller's own header map, so later changes to that map still show up.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Map;

/**
 * Parameters of sccHttpPost, written in this order.
 */
public class sccHttpPostParameters
{
    public final String url;
    public final Map<String, String> headerParameters;
    public final String content;
    public final String contentType;

    public sccHttpPostParameters(String url, Map<String, String> headerParameters, String content, String contentType)
    {
        this.url = url;
        this.headerParameters = headerParameters;
        this.content = content;
        this.contentType = contentType;
    }
}
