/*
 * Mutable key, text and country triple whose toString returns only the text, so it shows as that
 * text wherever it is converted to a string.
 */
package com.galbeto.sdk.model;

public class LocalizationInfo 
{
    public String key;
    public String text;
    public String country;
    
    public LocalizationInfo(String key, String text,  String country) 
    {
        super();
        this.key = key;
        this.text = text;
        this.country = country;
    }
    
    @Override
    public String toString() 
    {
        return text;
    }
}
