/*
 * Logs a track matrix, then uses reflection to replace the matrix's private tx field with its
 * remainder modulo 180. Any failure, such as a NullPointerException from a null matrix, is only
 * logged.
 */
package com.braranor.baba.activity.videoeditor;

import com.obrilia.android.util.AZusLog;
import com.googlecode.mp4parser.util.Matrix;

import java.lang.reflect.Field;

public class ResetVideoParamUtil {

	private static final String TAG = ResetVideoParamUtil.class
			.getSimpleName();

	public static void resetVideoParam(Matrix matrix) {
		if(matrix != null) {
			AZusLog.d(TAG, "matrix == " + matrix.toString());
		}
		
		try {
			// reduce the private tx value of the matrix modulo 180
			Field field = Matrix.class
					.getDeclaredField("tx");
			field.setAccessible(true);
			double value = field.getDouble(matrix);
			// Java's % keeps the sign of the dividend, so -200 becomes -20 and 450 becomes 90.
			value = value%180;
			field.setDouble(matrix, value);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		

	}
}
