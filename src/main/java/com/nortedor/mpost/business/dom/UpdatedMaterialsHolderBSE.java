/*
 * Converts a list of guardroom material updates into one byte buffer and back. The outer buffer
 * holds an unsigned count followed by one nested buffer per item. Each nested buffer holds the
 * item's id, material state and comment as strings. buildFromBuffer unpacks both levels in the
 * same order. Writing works on the list passed to the constructor, while reading is static and
 * returns a new list.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdatedMaterialsHolderBSE {

    /**
     * Holds the list reference passed to the constructor, so later changes to that list affect
     * what serializeAsBuffer writes.
     */
    private List<IMobileGuardManager.GuardroomMaterialMGE> m_updatedMaterials;

    public byte[] serializeAsBuffer() {
        byte[] buffer = null;
        // A null or empty list yields a null result rather than an empty buffer.
        if (m_updatedMaterials != null && !m_updatedMaterials.isEmpty()) {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            writer.putUInt(m_updatedMaterials.size());
            for (IMobileGuardManager.GuardroomMaterialMGE item : m_updatedMaterials) {
                // Each item gets its own nested buffer, so its three strings are read back through
                // a separate reader.
                writer.putBuffer(buildUpdatedMaterialBuffer(item));
            }
            buffer = writer.getBuffer();
        }
        return buffer;
    }

    public static List<IMobileGuardManager.GuardroomMaterialMGE> buildFromBuffer(byte[] source) throws IOException {
        List<IMobileGuardManager.GuardroomMaterialMGE> updatedMaterials = null;
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(source);
        // An empty source returns null, not an empty list. Otherwise the count both sizes the list
        // and drives the loop; a count of 2 reads two nested buffers.
        if (reader.hasMoreData()) {
            int count = reader.pullUInt();
            updatedMaterials= new ArrayList<>(count);
            for(int cpt = 0; cpt < count; cpt++) {
                byte[] buffer = reader.pullBuffer();
                // An item whose nested buffer has no data is added to the list as null.
                updatedMaterials.add(loadUpdatedMaterialFromBuffer(buffer));
            }
        }
        return  updatedMaterials;
    }

    private static byte[] buildUpdatedMaterialBuffer(IMobileGuardManager.GuardroomMaterialMGE item) {
        byte[] buffer = null;
        // A null item produces a null nested buffer.
        if (item != null) {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            writer.putString(item.Id);
            writer.putString(item.MaterialState);
            writer.putString(item.Comment);
            buffer = writer.getBuffer();
        }
        return buffer;
    }

    private static IMobileGuardManager.GuardroomMaterialMGE loadUpdatedMaterialFromBuffer(byte[] source) throws IOException {
        IMobileGuardManager.GuardroomMaterialMGE updatedMaterial = null;
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(source);
        if (reader.hasMoreData()) {
            updatedMaterial = new IMobileGuardManager.GuardroomMaterialMGE();
            // Fields must be read in the order buildUpdatedMaterialBuffer wrote them: Id,
            // MaterialState, Comment.
            updatedMaterial.Id = reader.pullString();
            updatedMaterial.MaterialState = reader.pullString();
            updatedMaterial.Comment = reader.pullString();
        }
        return updatedMaterial;
    }

    public UpdatedMaterialsHolderBSE(List<IMobileGuardManager.GuardroomMaterialMGE> updatedMaterials) { m_updatedMaterials = updatedMaterials; }

}
