package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.widget.TextView;

import java.io.File;

public class ViewFontSetter {

	private LruCache<String, Typeface> typeFacesHash;
	private Context context;
	
	public ViewFontSetter(Context context){
		// With sizeOf not overridden, each typeface counts as one, so at most 15 are kept.
		typeFacesHash = new LruCache<String, Typeface>(15);
		this.context = context;
	}
	
	/**
	 * Set the font of this view to the given <code>fontName</code>.
	 * 
	 * @param tv
	 *            The view that will have <code>fontName</code> set.
	 * @param fontName
	 *            The font file name e.g. "Arial.ttf"
	 * @return true if the face has been set, false otherwise
	 */
	public boolean setTypeFace(TextView tv, String fontName) {
		Typeface fontFace = getFont(context, fontName);
		if (fontFace != null) {
			tv.setTypeface(fontFace);
			return true;
		}
		return false;
	}

	// Lazy initialization and cache
	// the font
	private Typeface getFont(Context context, String fontName) {
		Typeface fontFace = null;
		// Failed loads are not cached, so a missing font is retried on every call.
		if (typeFacesHash.get(fontName) != null) {
			fontFace = typeFacesHash.get(fontName);
		} else {
			fontFace = loadFont(context, fontName);
			if (fontFace != null)
				typeFacesHash.put(fontName, fontFace);
		}
		return fontFace;
	}

	public static Typeface loadFont(Context ctx, String fontName) {
		// These four names are read from the app's assets under "fonts/"; every other name is read
		// from the expansion destination folder.
		return (fontName.equals("QCF_P213.ttf")
				|| fontName.equals("QCF_P565.ttf")
				|| fontName.equals("QCF_P576.ttf") || fontName
					.equals("QCF_P270.ttf")) ? loadAssetsFont(ctx,
				fontName) : loadFontFromResource(ctx, fontName);
	}

	private static Typeface loadFontFromResource(Context ctx, String fontName) {
		Typeface font = null;
		try {
			String destinationPath = Helper
					.getExpansionDestinationPath(ctx);
			if (destinationPath != null) {
				String file = destinationPath
						+ "/" + fontName;
				File fontFile = new File(file);
				// The font is extracted from the expansion archive on first use. If extraction
				// fails, createFromFile fails, and any exception here makes this return null.
				if (!fontFile.exists()) {
					// We need to extract the fonts first
					UnZipper unzipper = new UnZipper(
							Helper
									.getExpansionMainPath(ctx,
											true), Helper
									.getExpansionDestinationPath(ctx));
					unzipper.unzipFile(fontName);
				}
				font = Typeface.createFromFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}

	public static Typeface loadAssetsFont(Context ctx, String fontName) {
		Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/"
				+ fontName);
		return font;
	}


}
