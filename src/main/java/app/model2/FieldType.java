/*
 * Lists the input kinds a form field can have; FormItem.getType matches the stored type text to
 * these names exactly.
 */
package app.model2;

public enum FieldType {
    Radio3,
    PredefinedList,
    CustomList,
    Signature,
    Radio2,
    Characters,
    Text,
    Number,
    Boolean,
    Time,
    Date,
    Label,
    ImageCanvas,
    GPS,
    Picture,
    EmailForNotification,
    Barcode
}
