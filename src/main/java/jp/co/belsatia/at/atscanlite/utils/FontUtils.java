/*
 * Supplies a custom Typeface from a TTF kept in the app's files directory. On first use it
 * extracts the font from a zip in the assets into that path, then builds the Typeface once and
 * keeps it in a static field. A failed or empty extraction leaves no file, so the method returns
 * null and tries again on the next call.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontUtils {
	
	private static final String ZIP_FILE_NAME = "migmix_1p.zip";
	
	/**
	 * The leading slash is needed because the name is appended directly to the files directory
	 * path.
	 */
	private static final String FILE_NAME = "/migmix_1p.ttf";

	/**
	 * Shared by all callers; it is built only once, but it is returned only after the file-exists
	 * check passes.
	 */
	private static Typeface mCustomTypeface = null;
	
	public static Typeface getCustomTypeface(Context context) {
		File filePath = context.getFilesDir();
		StringBuilder fontPath = new StringBuilder(filePath.toString());
		fontPath.append(FILE_NAME);
		
		File font = new File(fontPath.toString());
		
		// The second exists check catches an empty archive or a failed extraction, either of which
		// leaves no file.
		if (!font.exists()) {
			unzipFontFile(context, fontPath.toString());
			if (!font.exists()){
				return null;
			}
		}
		
		if (mCustomTypeface == null) {
			mCustomTypeface = Typeface.createFromFile(fontPath.toString());
		}

		return mCustomTypeface;
	}
	
	/**
	 * フォントファイルを展開
	 * 
	 * @param context
	 */
	private static void unzipFontFile(Context context, String path) {
		
		AssetManager assetManager = context.getResources().getAssets();
		
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		ZipInputStream zipInputStream = null;
		
		try {
			
			// ACCESS_STREAMING suits a single sequential read of the archive.
			inputStream = assetManager.open(ZIP_FILE_NAME, AssetManager.ACCESS_STREAMING);
			zipInputStream = new ZipInputStream(inputStream);
			
			// only the first entry of the archive is extracted
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry != null) {
				
				// Passing false truncates any existing file instead of appending to it.
				fileOutputStream = new FileOutputStream(path, false);
				
	            byte[] buf = new byte[1024];
	            while (true) {
	            	// read returns -1 at the end of the current entry, which ends the loop; any
	            	// other count, including 0, is written as is.
	            	int size = zipInputStream.read(buf, 0, buf.length);
	            	if (size <= -1) {
	            		break;
	            	}
	                fileOutputStream.write(buf, 0, size);
	            }
				
			}
			
		} catch (IOException e) {
			// A part-written file is removed, so the caller, checking whether the file exists,
			// returns null and the next call extracts again.
			LogUtils.e(context, FontUtils.class, e.toString(), e);
			new File(path).delete();
		} finally {
			// The output file is closed before the zip stream and the raw asset stream; close
			// errors are only logged.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (zipInputStream != null) {
					zipInputStream.closeEntry();
					zipInputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException io) {
				LogUtils.e(context, FontUtils.class, io.toString());
			}
			
		}
		
	}
	

}
