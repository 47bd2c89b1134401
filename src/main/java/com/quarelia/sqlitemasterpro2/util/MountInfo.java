/*
 * Reads /proc/mounts into a list of entries, one per line with at least four fields; dump and pass
 * are dropped.
 */
package com.quarelia.sqlitemasterpro2.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of /proc/mounts: "device mountpoint type options dump pass".
 */
public class MountInfo {
	public String device;
	public String mountpoint;
	public String type;
	public String options;

	public static List<MountInfo> getMounts() throws IOException {
		List<MountInfo> ret = new ArrayList<MountInfo>();
		BufferedReader br = new BufferedReader(new FileReader("/proc/mounts"));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// Trimming first keeps leading blanks from making an empty first field; runs of
				// spaces or tabs count as one separator.
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 4)
					continue;
				MountInfo mi = new MountInfo();
				mi.device = fields[0];
				mi.mountpoint = fields[1];
				mi.type = fields[2];
				mi.options = fields[3];
				ret.add(mi);
			}
		} finally {
			// Closed in finally, so a read error still releases the file.
			br.close();
		}
		return ret;
	}
}
