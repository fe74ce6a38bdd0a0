/*
 * Reads and replaces the whole stored list of news items.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.List;

public interface SomaNewsDao {
	List<SomaNewsItemModel> getAll();
	void saveAll(List<SomaNewsItemModel> items);
}
