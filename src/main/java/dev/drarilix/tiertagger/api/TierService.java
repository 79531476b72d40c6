/*
 * Resolves player tier data per tier list through one provider per list, with a shared in-memory
 * cache keyed by list id and lowercased nickname. Provider results, empty ones included, are kept
 * for five minutes, and failures are kept as empty for thirty seconds. Lookups run on two daemon
 * pools: budgeted prefetch uses a two-thread pool and explicit searches use a four-thread pool. An
 * in-flight map lets concurrent requests for the same key share one future. needsFetch,
 * cachedTagTier, cached and snapshotAll only read the cache and never start I/O, and shutdown
 * stops both pools.
 */
package dev.drarilix.tiertagger.api;

import dev.drarilix.tiertagger.AbsoluteTierTagger;
import dev.drarilix.tiertagger.config.ModConfig;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves tiers from any {@link TierListId}. Cache hits return instantly; misses are queued on a small
 * pool with in-flight deduping so prefetch and explicit lookups never pile up duplicate requests.
 */
public final class TierService {

    /**
     * 300,000 ms is five minutes. It applies to every completed provider call, so a player with no
     * data is also not re-queried until it expires.
     */
    private static final long CACHE_MS = 300_000L;
    /**
     * 30,000 ms is thirty seconds. Failed lookups are cached as empty for this shorter time, so a
     * retry comes sooner than after a normal result.
     */
    private static final long FAILURE_CACHE_MS = 30_000L;

    /**
     * Prefetch and explicit searches each have their own queue, so a burst of prefetches does not
     * wait behind searches or the reverse.
     */
    private final ExecutorService prefetchExecutor = newPool(2, "tier-prefetch");
    private final ExecutorService searchExecutor = newPool(4, "tier-search");

    /**
     * Lists with no entry here resolve to an immediate empty result in lookupAsync.
     */
    private final Map<TierListId, TierProvider> providers = new EnumMap<>(TierListId.class);
    /**
     * Worker threads write and other threads read, hence the concurrent map. Entries are
     * overwritten after expiry rather than evicted.
     */
    private final Map<String, Cached> cache = new ConcurrentHashMap<>();
    /**
     * Holds at most one pending future per cache key. The entry is removed when its task finishes
     * or cannot be submitted.
     */
    private final Map<String, CompletableFuture<Optional<PlayerTiers>>> inFlight = new ConcurrentHashMap<>();

    private final ModConfig config;
    private final McTiersProvider mcTiers = new McTiersProvider();

    public TierService(ModConfig config) {
        this.config = config;
        providers.put(TierListId.CISTIERS, new CisTiersProvider());
        providers.put(TierListId.MCTIERS, mcTiers);
        providers.put(TierListId.PVPTIERS, new PvpTiersProvider());
        providers.put(TierListId.SUBTIERS, new SubTiersProvider());
        providers.put(TierListId.MYTIERS, new MyTiersProvider());
        providers.put(TierListId.ATIERS, new ATiersProvider());
    }

    /** Shared MCTiers provider instance. */
    public McTiersProvider mcTiers() {
        return mcTiers;
    }

    /** True if any source for {@code nickname} is missing or expired in cache. Cheap (no I/O). */
    public boolean needsFetch(String nickname) {
        if (nickname == null || nickname.isBlank()) {
            return false;
        }
        // One missing or expired source is enough. With two sources where only the first is fresh,
        // the second makes this return true.
        for (TierListId list : config.tagList.sources()) {
            Cached cached = cache.get(cacheKey(list, nickname));
            if (cached == null || cached.expired()) {
                return true;
            }
        }
        return false;
    }

    /** Queue lookups for any uncached sources, up to {@code budget}. Returns remaining budget. */
    public int prefetch(String nickname, int budget) {
        if (nickname == null || nickname.isBlank() || budget <= 0) {
            return budget;
        }
        for (TierListId list : config.tagList.sources()) {
            if (budget <= 0) {
                break;
            }
            Cached cached = cache.get(cacheKey(list, nickname));
            if (cached != null && !cached.expired()) {
                continue;
            }
            lookupAsync(list, nickname, prefetchExecutor);
            budget--;
        }
        return budget;
    }

    /** Best cached tier across sources for the tag kit, or null. Never blocks on the network. */
    public KitTier cachedTagTier(String nickname) {
        if (nickname == null || nickname.isBlank()) {
            return null;
        }

        String kit = config.tagKit;
        KitTier best = null;
        int bestRank = Integer.MIN_VALUE;

        for (TierListId list : config.tagList.sources()) {
            Cached cached = cache.get(cacheKey(list, nickname));
            // Expired entries are still read here, so a stale tier keeps showing until a refetch
            // overwrites it. Failed or empty results are skipped.
            if (cached == null || cached.value.isEmpty() || cached.value.get().isEmpty()) {
                continue;
            }

            Optional<KitTier> tier = cached.value.get().kit(kit);
            if (tier.isEmpty()) {
                continue;
            }

            KitTier candidate = tier.get();
            int rank = candidate.rankScore();
            // A one-point penalty makes an active tier beat a retired tier with the same
            // rankScore. Example: both score 10, the retired one drops to 9.
            if (candidate.retired()) {
                rank -= 1;
            }

            // The comparison is strict, so between equal ranks the first source in sources() order
            // wins.
            if (best == null || rank > bestRank) {
                best = candidate;
                bestRank = rank;
            }
        }

        return best;
    }

    public Optional<KitTier> tagTier(String nickname) {
        return Optional.ofNullable(cachedTagTier(nickname));
    }

    /** Cold lookup on the search pool. */
    public CompletableFuture<Optional<PlayerTiers>> lookupAsync(TierListId list, String nickname) {
        return lookupAsync(list, nickname, searchExecutor);
    }

    /**
     * Checks run in this order: aggregate list, provider, fresh cache hit, in-flight future, and
     * only then a new task on the given pool.
     */
    private CompletableFuture<Optional<PlayerTiers>> lookupAsync(
        TierListId list,
        String nickname,
        ExecutorService pool
    ) {
        if (list.aggregate()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        TierProvider provider = providers.get(list);
        if (provider == null) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        String key = cacheKey(list, nickname);
        Cached cached = cache.get(key);
        if (cached != null && !cached.expired()) {
            return CompletableFuture.completedFuture(cached.value);
        }

        CompletableFuture<Optional<PlayerTiers>> future = new CompletableFuture<>();
        // putIfAbsent is atomic, so when two callers race, only one submits a task and the other
        // gets the winner's future.
        CompletableFuture<Optional<PlayerTiers>> existing = inFlight.putIfAbsent(key, future);
        if (existing != null) {
            return existing;
        }

        try {
            pool.execute(() -> {
                try {
                    // The provider gets the trimmed nickname, while the cache key is built from
                    // the untrimmed one.
                    Optional<PlayerTiers> result = provider.lookup(nickname.trim());
                    // The cache is written before the future completes, so callbacks such as
                    // lookupAll's snapshotAll already see the new entry.
                    cache.put(key, new Cached(result, System.currentTimeMillis() + CACHE_MS));
                    future.complete(result);
                } catch (Exception failure) {
                    AbsoluteTierTagger.LOGGER.warn(
                        "Tier lookup failed for '{}' on {}: {}",
                        nickname,
                        list.id(),
                        failure.toString()
                    );
                    Optional<PlayerTiers> empty = Optional.empty();
                    cache.put(key, new Cached(empty, System.currentTimeMillis() + FAILURE_CACHE_MS));
                    future.complete(empty);
                } finally {
                    // The two-argument remove only drops the mapping if it still points to this
                    // future. TagFormatter.drop runs for the nickname after every attempt.
                    inFlight.remove(key, future);
                    TagFormatter.drop(nickname);
                }
            });
        } catch (Exception poolFailure) {
            inFlight.remove(key, future);
            future.complete(Optional.empty());
        }

        return future;
    }

    /** Cached or empty — never blocks. */
    public Optional<PlayerTiers> cached(TierListId list, String nickname) {
        Cached cached = cache.get(cacheKey(list, nickname));
        // Unlike lookupAsync, this returns the value even when it has expired.
        return cached == null ? Optional.empty() : cached.value;
    }

    /** All currently cached provider results for a player (never blocks). */
    public Map<TierListId, PlayerTiers> snapshotAll(String nickname) {
        Map<TierListId, PlayerTiers> out = new EnumMap<>(TierListId.class);
        for (TierListId list : TierListId.lookupAllProviders()) {
            cached(list, nickname).filter(tiers -> !tiers.isEmpty()).ifPresent(tiers -> out.put(list, tiers));
        }
        return out;
    }

    /** Fans out to every provider and returns a snapshot of all cached results afterward. */
    public CompletableFuture<Map<TierListId, PlayerTiers>> lookupAll(String nickname) {
        List<TierListId> lists = TierListId.lookupAllProviders();
        CompletableFuture<?>[] futures = new CompletableFuture[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            futures[i] = lookupAsync(lists.get(i), nickname);
        }
        // allOf completes once every lookup has finished. Because each task caches before
        // completing, the snapshot includes the fresh results.
        return CompletableFuture.allOf(futures).thenApply(ignored -> snapshotAll(nickname));
    }

    private static String cacheKey(TierListId list, String nickname) {
        // Nickname case is folded with Locale.ROOT, so "Steve" and "STEVE" on the same list share
        // one key.
        return list.id() + ":" + nickname.toLowerCase(Locale.ROOT);
    }

    public void shutdown() {
        prefetchExecutor.shutdownNow();
        searchExecutor.shutdownNow();
    }

    private static ExecutorService newPool(int size, String name) {
        // Daemon threads do not keep the JVM alive if shutdown is never called.
        return Executors.newFixedThreadPool(size, runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    private record Cached(Optional<PlayerTiers> value, long expiresAtMs) {
        boolean expired() {
            // An entry is still valid at exactly expiresAtMs and counts as expired only after it.
            return System.currentTimeMillis() > expiresAtMs;
        }
    }
}
