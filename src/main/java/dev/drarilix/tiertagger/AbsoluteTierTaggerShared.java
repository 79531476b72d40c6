/*
 * Holds the mod id used for the logger, the key category and resource identifiers.
 */
package dev.drarilix.tiertagger;

public final class AbsoluteTierTaggerShared {
	public static final String MOD_ID = "absolute-tier-tagger";

	private AbsoluteTierTaggerShared() {
	}
}
