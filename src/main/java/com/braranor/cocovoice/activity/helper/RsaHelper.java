/*
 * Looks up a SelfRsaModel by version through the DAO from CocoDBFactory, returning null when no
 * DAO is available.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SelfRsaDao2;
import com.braranor.cocovoice.dao.model.SelfRsaModel;

public class RsaHelper {
	public static SelfRsaModel getSelfRsaModelbyVersion(long version){	
		SelfRsaDao2 dao = CocoDBFactory.getInstance().getSelfRsaDao();
		return (dao != null)? dao.getSelfRsaModelbyVersion(version): null;
	}
}
