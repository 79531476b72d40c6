/*
 * Contract each tier source meets: list id, nickname lookup, known kit ids.
 */
package dev.drarilix.tiertagger.api;

import java.util.List;
import java.util.Optional;

public interface TierProvider {
    TierListId id();

    Optional<PlayerTiers> lookup(String nickname);

    List<String> knownKits();
}
