/*
 * Keeps string values in one record store, with each record holding text of the form #key#value.
 * readValue and saveValue each open the store, scan the records for the key marker and close the
 * store again. saveValue rewrites matching records in place; if none match, appendRecord adds a
 * new record. All the methods reuse one shared static store handle.
 */
package com.dortavex.scrameBall;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {

    private static String storeName = "loveSMS_11";
    // store instance
    private static RecordStore store;

    // read Records
    // Read values using special key
    public static String readValue(String key) {
        String text = "";
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1. When several records contain the marker, the last one wins,
            // and the value is everything after the marker, so "#levelun#3" reads back as "3".
            for (int index = 1; index <= store.getNumRecords(); index++) {
                String searchKey = "#" + key + "#";
                byte[] record = store.getRecord(index);
                String readData = new String(record);
                if (readData.indexOf(searchKey) >= 0) {
                    text = readData.substring(readData.indexOf(searchKey)
                            + searchKey.length());
                }
            }
            store.closeRecordStore();
            return text;
        } catch (RecordStoreException error) {
            // A store error gives null rather than an empty string, so callers must check for
            // both.
            return null;
        }
    }

    // This is the method to save special value using special key in RMS
    public static String saveValue(String key, String value) {
        String updateValue = "";
        try {
            store = RecordStore.openRecordStore(storeName, true);
            for (int index = 1; index <= store.getNumRecords(); index++) {
                String searchKey = "#" + key + "#";

                byte[] record = store.getRecord(index);
                String readData = new String(record);

                // Every record that contains the marker is overwritten with the new key and value
                // text.
                if (readData.indexOf(searchKey) >= 0) {
                    updateValue = "#" + key + "#" + value;
                    store.setRecord(index, updateValue.getBytes(), 0,
                            updateValue.getBytes().length);
                }
            }
            store.closeRecordStore();
            if (updateValue.length() == 0) {
                // No record matched, so appendRecord reopens the store and adds the pair as a new
                // record.
                return appendRecord(key, value);
            }

        } catch (RecordStoreException error) {
            closeAfterFailure();
            return error.getMessage();
        }
        // An empty string means success; on failure the error message is returned instead.
        return "";
    }

    private static String appendRecord(String key, String value) {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            String appendValue = "#" + key + "#" + value;
            store.addRecord(appendValue.getBytes(), 0,
                    appendValue.getBytes().length);
            store.closeRecordStore();
            return "";
        } catch (RecordStoreException recordstoreexception) {
            closeAfterFailure();
            return recordstoreexception.getMessage();
        }
    }

    // A write failed with the store open; a store that did not open fails to close, which is ignored.
    private static void closeAfterFailure() {
        try {
            store.closeRecordStore();
        } catch (Exception closeError) {
        }
    }
}
