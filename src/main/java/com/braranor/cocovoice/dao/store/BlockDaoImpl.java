/*
 * Stores blocked users as BlockModel rows through the DatabaseManager from DaoManager, and skips
 * all work when that manager is null. Writes and deletes send two broadcasts: a per-row one that
 * carries the model, from the database listener callback, and a category-only changed one right
 * after the database call. Reads go straight to the database with no caching, so isBlocked costs
 * one query per call.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.BlockDao;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.BlockModel;

import java.util.List;

public class BlockDaoImpl implements BlockDao {
	@Override
	public void save(final BlockModel model) {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager != null) {
			// The per-row broadcast fires from the listener callback, and the changed broadcast
			// after this call does not wait for it.
			manager.replace(BlockModel.class, model, new DBOperateAsyncListener() {

				@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType type, Class<T> classZ,
						List<T> dataList, List<T> oldDate) {

					DaoBroadcasts.sendBlock("kDAOCategory_RowReplace", model);

				}
			});

			DaoBroadcasts.sendBlockChanged("kDAOCategory_RowReplace");
		}
	}

	@Override
	public List<BlockModel> getBlockedList() {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager != null) {
			List<BlockModel> list = manager.select(BlockModel.class, null,
					null, null, null, null, null, null);
			// An empty table yields null rather than an empty list, so callers must check for
			// null.
			if (list == null || list.isEmpty()) {
				return null;
			}
			return list;
		}
		return null;
	}

	public BlockModel getByUserId(long userId) {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager != null) {
			// Only the first matching row is returned, and userId is bound as its decimal string.
			List<BlockModel> list = manager.select(BlockModel.class, null,
					"userId=?", new String[] { "" + userId }, null, null, null,
					null);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

	@Override
	public boolean isBlocked(long userId) {
		BlockModel model = getByUserId(userId);
		return model != null;
	}

	@Override
	public void delete(long userId) {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager != null) {
			String[] userIdStr = new String[] { "" + userId };
			// The broadcast payload is a new model that holds only the userId, since the deleted
			// row is never read back.
			final BlockModel block = new BlockModel();
			block.setUserId(userId);
			manager.delete(BlockModel.class, "userId=?", userIdStr,
					new DBOperateDeleteListener() {
						@Override
						public <T extends BaseModel> void onDeleteCallback(
								Class<T> classZ, int rowAffected) {
							DaoBroadcasts.sendBlock("kDAOCategory_RowRemove", block);

						}
					});
			DaoBroadcasts.sendBlockChanged("kDAOCategory_RowRemove");
		}
	}

	@Override
	public void loadBlocks() {

	}

	@Override
	public void clearCache() {
		DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
		if (manager != null) {
			// Removes every row and sends only the category-level remove broadcast, with no
			// per-row one.
			manager.delete(BlockModel.class, null, null);
			DaoBroadcasts.sendBlockChanged("kDAOCategory_RowRemove");
		}
	}

	@Override
	public void clearAll() {

	}
}
