package net.lanvivex.android.mohafez.lite;

/**
 * The launcher: the home screen of MohafezActivityBase for this package's expansion files.
 */
public class MohafezActivity extends MohafezActivityBase {

	@Override
	protected int getExpansionFileVersion() {
		return EXPANSION_FILE_VERSION_CODE;
	}
}
