/*
 * The lists and kits a lookup covers. describe labels it as "list / kit", with all() giving "ALL /
 * ALL".
 */
package dev.drarilix.tiertagger.api;

public record LookupScope(boolean allLists, TierListId list, boolean allKits, String kitId) {
	public static LookupScope all() {
		return new LookupScope(true, null, true, "");
	}

	public String describe() {
		String lists = allLists ? "ALL" : list.displayName();
		String kits = allKits ? "ALL" : KitIds.displayName(kitId);
		return lists + " / " + kits;
	}
}
