/*
 * Attachment kinds; setType stores Signature as 2 and Picture as 1.
 */
package app.model2;

public enum AttachmentType
{
    Signature,

    Picture
}
