package com.veltetra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Keyed records of the game (settings, scores, the saved game), kept in one
 * MIDP record store so that they outlast a restart. Writes stay in memory
 * until save().
 */
public final class SaveStore {

	private final String name;
	private final Hashtable records = new Hashtable();

	public SaveStore(final String name) {
		this.name = name;
		try {
			final RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				if (store.getNumRecords() > 0) {
					final DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(store.getRecord(1)));
					for (int count = in.readInt(); count > 0; count--) {
						final String key = in.readUTF();
						final byte[] data = new byte[in.readInt()];
						in.readFully(data);
						records.put(key, data);
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The bytes under key, or null where there are none */
	public final byte[] read(final String key) {
		return (byte[]) records.get(key);
	}

	public final void write(final String key, final byte[] data) {
		records.put(key, data);
	}

	public final void delete(final String key) {
		records.remove(key);
	}

	/** Writes every record to the record store */
	public final synchronized void save() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(records.size());
			for (Enumeration keys = records.keys(); keys.hasMoreElements();) {
				final String key = (String) keys.nextElement();
				final byte[] data = read(key);
				out.writeUTF(key);
				out.writeInt(data.length);
				out.write(data);
			}
			final byte[] record = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(record, 0, record.length);
				} else {
					store.setRecord(1, record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
