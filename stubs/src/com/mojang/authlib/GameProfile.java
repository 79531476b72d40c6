// Stand-in of authlib's GameProfile for running the mod without the game: only what the mod calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
