/*
 * Stores one file, usually an image, as base64 text in its inner object. Alongside it are a
 * filename, an optional server URL, a numeric type code and a single link to the owning object.
 * Each owner constructor fixes the file type and then the owner. Every association setter writes
 * an owner type tag and the owner's ID into the same two fields, so the last call replaces any
 * earlier link. Images go in through setBitmap or setBitmapData, which JPEG-compress and
 * base64-encode them, and come back out through getBitmap, which reverses both steps.
 */
package com.nortedor.mpost.business.dom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.FileDAE;
import com.nortedor.shared.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Files can be related to different part of mPost objects depending on their type
 * or their source. Only one relation possible at a time
 */
public class FileBSE extends BusinessObject<FileDAE> {

    /* **** **** **** **** **** **** **** **** */
    /* * * * P U B L I C    S T U F F * * *   */
    /* **** **** **** **** **** **** **** **** */

    /**
     * name of the file
     */
    public String getFilename() {
        return m_InnerObject.getFilename();
    }

    private void setFilename(String value) {
        m_InnerObject.setFilename(value);
    }

    public String getServerUrl() {
        return m_InnerObject.getServerUrl();
    }

    public void setServerUrl(String value){
        m_InnerObject.setServerUrl(value);
    }

    /* **** **** **** **** **** **** **** **** */

    private FileType getFileType() {
        FileType fileType = null;
        // Type codes: 1 is Picture and 2 is Signature; any other stored value, such as 0, yields
        // null.
        int type = m_InnerObject.getType();
        switch (type) {
            case 1:
                fileType = FileType.Picture;
                break;
            case 2:
                fileType = FileType.Signature;
                break;
        }
        return fileType;
    }

    private void setFileType(FileType fileType) {
        // Inverse of getFileType. fileType must not be null, because switching on a null enum
        // throws NullPointerException.
        int type = 0;
        switch (fileType) {
            case Picture:
                type = 1;
                break;
            case Signature:
                type = 2;
                break;
        }
        m_InnerObject.setType(type);
    }

    /* **** **** **** **** **** **** **** **** */
    /*  ASSOCIATION SETTERS */
    /* **** **** **** **** **** **** **** **** */

    private void setRelatedObject(BusinessObject<?> businessObject) {
        // A null owner clears the ID but leaves the type tag that the calling setter already
        // wrote.
        String value = (businessObject != null) ? businessObject.getStringID() : null;
        m_InnerObject.setRelatedObjectID(value);
    }

    /**
     * Each association setter writes the type tag before the ID, and all of them share one slot.
     * Calling setStripChecked after setEventFieldValue, for example, leaves only the strip link.
     */
    public void setEventFieldValue(EventFieldValueBSE eventFieldValue) {
        setRelatedObjectType(RelatedObjectType.EventFieldValue);
        setRelatedObject(eventFieldValue);
    }

    public void setStripChecked(StripCheckedBSE stripChecked) {
        setRelatedObjectType(RelatedObjectType.StripChecked);
        setRelatedObject(stripChecked);
    }

    public void setRoundIncidentOccurrence(RoundIncidentOccurrenceBSE roundIncidentOccurrence) {
        setRelatedObjectType(RelatedObjectType.RoundIncidentOccurrence);
        setRelatedObject(roundIncidentOccurrence);
    }

    public void setReportTaskStep(ReportTaskStepBSE reportTaskStepBSE) {
        setRelatedObjectType(RelatedObjectType.ReportTaskStep);
        setRelatedObject(reportTaskStepBSE);
    }

    public void setNonCompliance(NonComplianceBSE nonComplianceBSE) {
        setRelatedObjectType(RelatedObjectType.NonCompliance);
        setRelatedObject(nonComplianceBSE);
    }

    public void setTrainingSessionContent(TrainingSessionContentBSE trainingSessionContentBSE) {
        setRelatedObjectType(RelatedObjectType.TrainingSessionContent);
        setRelatedObject(trainingSessionContentBSE);
    }

    private void setRelatedObjectType(RelatedObjectType relatedObjectType) {
        // Stores the enum's string form rather than its ordinal.
        m_InnerObject.setRelatedObjectType(relatedObjectType.toString());
    }

    /* **** **** **** **** **** **** **** **** */

    public String getData() {
        return m_InnerObject.getFileData();
    }

    public void setData(String fileData) {
        m_InnerObject.setFileData(fileData);
    }

    public boolean isGdprPersonal(){
        return m_InnerObject.isGdprPersonal();
    }

    public void setIsGdprPersonal(boolean isGdprPersonal){
        m_InnerObject.setIsGdprPersonal(isGdprPersonal);
    }

    public Bitmap getBitmap() {

        // Empty data returns null without attempting to decode.
        String fileData = getData();
        if (Tools.Strings.isEmpty(fileData))
            return null;

        Bitmap bitmap = null;
        try {
            // decode base64 string to image
            byte[] imageBytesDecode = Base64.decode(fileData, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(imageBytesDecode);
            // decodeStream returns null for bytes that are not a decodable image. Malformed base64
            // makes Base64.decode throw IllegalArgumentException, which the catch also turns into
            // a null result.
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception ex) {
            // decoding failed, bitmap stays null
        }
        return bitmap;
    }

    /**
     * Returns false only when JPEG encoding fails. In that case the server URL has already been
     * cleared, while the old data and filename remain.
     */
    public boolean setBitmap(Bitmap bitmap) {

        // also clear file Url reference
        setServerUrl(null);

        // null bitmap clears the file
        if(bitmap == null){
            // Data becomes an empty string rather than null; with the URL also cleared, isEmpty
            // then returns true.
            setFilename(null);
            setData("");
            return true;
        }

        boolean ret = setBitmapData(bitmap);
        if(ret){
            //modify filename suffix
            FileType fileType = getFileType();
            // The filename is rebuilt only after encoding succeeds. For a Picture, when
            // currentTimeMillis returns 1700, the name is mPost_Picture_1700.jpg; an unknown type
            // code gives mPost_android_1700.jpg.
            String suffix = fileType != null ? fileType.toString() : "android";
            String filename = "mPost_" + suffix + "_" + System.currentTimeMillis() + ".jpg";
            setFilename(filename);
        }

        return ret;
    }

    /**
     * Unlike setBitmap, this touches neither the filename nor the server URL, so the caller keeps
     * any existing name.
     */
    public boolean setBitmapData(Bitmap bitmap) {

        if(bitmap == null){
            setData("");
            return true;
        }

        boolean ret = false;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 90. If compress returns false, the stored data is left
        // unchanged and the method returns false.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
            try {
                // Base64.DEFAULT output contains line breaks, which the DEFAULT decoding in
                // getBitmap accepts.
                setData(Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
                ret = true;
            }
            catch (Exception ex) {
            }
        }

        return ret;
    }

    /**
     * indicates if the FileBSE holds actual data, or if it's just a stub
     */
    public boolean isEmpty(){
        // A file counts as non-empty as soon as either inline data or a server URL is present.
        return Tools.Strings.isEmpty(getData()) &&
                Tools.Strings.isEmpty(getServerUrl());
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E   T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public FileBSE(FileType fileType, EventFieldValueBSE eventFieldValueBSE) {
        // Records the file type and then the owner; the other owner constructors below follow the
        // same pattern.
        super();
        setFileType(fileType);
        setEventFieldValue(eventFieldValueBSE);
    }

    public FileBSE(FileType fileType, StripCheckedBSE stripCheckedBSE) {
        super();
        setFileType(fileType);
        setStripChecked(stripCheckedBSE);
    }

    public FileBSE(FileType fileType, RoundIncidentOccurrenceBSE roundIncidentOccurrenceBSE) {
        super();
        setFileType(fileType);
        setRoundIncidentOccurrence(roundIncidentOccurrenceBSE);
    }

    public FileBSE(FileType fileType, ReportTaskStepBSE reportTaskStepBSE) {
        super();
        setFileType(fileType);
        setReportTaskStep(reportTaskStepBSE);
    }

    public FileBSE(FileType fileType, NonComplianceBSE nonComplianceBSE) {
        super();
        setFileType(fileType);
        setNonCompliance(nonComplianceBSE);
    }

    public FileBSE(FileType fileType, TrainingSessionContentBSE trainingSessionContentBSE) {
        super();
        setFileType(fileType);
        setTrainingSessionContent(trainingSessionContentBSE);
    }

    /**
     * Wraps an already loaded record without changing its type or owner.
     */
    public FileBSE(FileDAE innerObject) {
        super(innerObject);
    }

    public FileBSE(String id) {
        super(id);
    }

}
