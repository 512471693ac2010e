/*
 * Turns one row of 42 cache values into 42 measures passed to addNewMeasure. The row is read from
 * cacheHash under reportingName after collectMetrics. Each instance keeps the previous reading of
 * the cumulative counters in its prev fields, so most measures are the change between this call
 * and the last. The value -5 marks "not available", both in the prev fields before the first call
 * and in any measure that cannot be derived. Ratios are built from the changes and capped at 100,
 * and byte and memory values are scaled down. The prev fields are overwritten only after every
 * change is computed, so each call consumes one sample.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class reads and stores the value for various Cache statistics, mainly measures of this test
 */
public class CtxNsIntCacheTest extends CtxNsTestBase
{
	/**
	 * Previous reading of each cumulative counter. The -5 start value means no reading yet; the
	 * checks below treat any negative value that way, so the first call reports -5 for every
	 * change.
	 */
	double prevCacheTotHits = -5;
	double prevCacheTotMisses = -5;
	double prevCacheTotRequests = -5;
	double prevCacheTotNon304Hits = -5;
	double prevCacheTot304Hits = -5;
	double prevCacheTotResponsebytes = -5;
	double prevCacheBytesserved = -5;
	double prevCacheCompressedBytesserved = -5;
	double prevCacheTotStoreableMisses = -5;
	double prevCacheTotNonStoreableMisses = -5;
	double prevCacheTotRevalidationMiss = -5;
	double prevCacheTotSuccessfulRevalidation = -5;
	double prevCacheTotfulltoconditionalRequest = -5;	
	double prevCacheTotExpireatlastbyte = -5;
	double prevCacheTotflashcachemisses = -5;
	double prevCacheTotflashcachehits = -5;
	double prevCacheTotParameterizedInvalidationRequests = -5;
	double prevCacheTotNonparameterizedInvalidationRequests = -5;
	double prevCacheTotInvalidationRequests = -5;
	double prevCacheTotParameterizedRequests = -5;
	double prevCacheTotParameterizedNon304Hits = -5;
	double prevCacheTotParameterized304Hits = -5;
	double prevCacheTotParameterizedHits = -5;
	double prevCacheTotPetrequests = -5;
	double prevCacheTotPetHits = -5;
	double prevCacheErrMemAlloc = -5;
	double prevCacheNumCached = -5;
	double prevCacheNumMarker = -5;
	double prevCacheCurHits = -5;
	double prevCacheCurMisses = -5;
	
	/**
	 * Hands recordNames to CtxNsTestBase, sets the measure count from the inherited measureCount
	 * field and sets isNewDynamicInfoTest.
	 */
	public CtxNsIntCacheTest (String[] recordNames)
	{
		super (recordNames);
		
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	
	/**
	 * Reads the latest row, derives the measures and stores this reading as the baseline for the
	 * next call. The method returns without adding measures and without moving the baseline when
	 * the row is absent or has fewer than 42 entries. An exception raised before the baseline
	 * update also leaves the baseline unchanged.
	 */
	public void computeMeasures(Hashtable hashTab)
	{
		try
		{
			collectMetrics();

			ArrayList temp = null;
			
			// A null table or missing key leaves temp null, which ends the call at the size check
			// below.
			if (cacheHash != null && cacheHash.containsKey (reportingName) )
				temp = (ArrayList) cacheHash.get(reportingName);
			
			// Indices 0 to 41 are read by position, so a shorter row is rejected here. The prev
			// fields keep the last complete reading, so the next change spans the skipped interval
			// as well.
			if (temp == null || temp.size() < 42)
				return;
				
			// Each index maps to the name on its line and may hold null; an element that is not a
			// Long throws ClassCastException, handled by the catch at the end.
			Long nshitsprimary = (Long) temp.get(0);
			Long nsmissesprimary = (Long) temp.get(1);
			Long nstotalrequestsprimary = (Long) temp.get(2);
			Long nsrequestpercconnprimary = (Long) temp.get(3);
			Long nstotnon304Hitsprimary = (Long) temp.get(4);
			Long nstot304Hitsprimary = (Long) temp.get(5);			
			Long nshitspercconnprimary = (Long) temp.get(6);
			Long nstotresponsebytesprimary = (Long) temp.get(7);
			Long nsbytesservedprimary = (Long) temp.get(8);
			Long nsbytesservedpercprimary = (Long) temp.get(9);
			Long nscompressedbytesservedprimary = (Long) temp.get(10);
			Long nstotstoreablemissesprimary = (Long) temp.get(11);
			Long nstotnonstoreablemissesprimary = (Long) temp.get(12);
			Long nstotrevalidationmissprimary = (Long) temp.get(13);
			Long nstotsuccessfulrevalidationprimary = (Long) temp.get(14);
			Long nstotfulltoconditionalrequestprimary = (Long) temp.get(15);
			Long nsstoreablemisspercprimary = (Long) temp.get(16);
			Long nssuccessfulrevalidationpercprimary = (Long) temp.get(17);
			Long nstotexpireatlastbyteprimary = (Long) temp.get(18);
			Long nstotflashcachemissesprimary = (Long) temp.get(19);
			Long nstotflashcachehitsprimary = (Long) temp.get(20);
			Long nstotparameterizedinvalidationrequestsprimary = (Long) temp.get(21);
			Long nstotnonparameterizedinvalidationrequestsprimary = (Long) temp.get(22);
			Long nstotinvalidationrequestsprimary = (Long) temp.get(23);			
			Long nstotparameterizedrequestsprimary = (Long) temp.get(24);
			Long nstotparameterizednon304hitsprimary = (Long) temp.get(25);
			Long nstotparameterized304hitsprimary = (Long) temp.get(26);
			Long nstotparameterizedhitsprimary = (Long) temp.get(27);
			Long nsparameterizedpercconnprimary = (Long) temp.get(28);
			Long nstotpetrequestsprimary = (Long) temp.get(29);
			Long nstotpethitsprimary = (Long) temp.get(30);
			Long nspetpercconnprimary = (Long) temp.get(31);
			Long nsmaxmemalloc = (Long) temp.get(32);
			Long nscurallocmem = (Long) temp.get(33);
			Long nsflashcachemem = (Long) temp.get(34);
			Long nscurmemusage = (Long) temp.get(35);
			Long nserralloc = (Long) temp.get(36);
			Long nscuravailmem = (Long) temp.get(37);
			Long nsnumcached = (Long) temp.get(38);
			Long nsnummarker = (Long) temp.get(39);
			Long nscurhits = (Long) temp.get(40);
			Long nscurmisses = (Long) temp.get(41);
						
			//Generating test values
			double cacheTotHits = -5;
			double cacheTotMisses = -5;
			double cacheTotRequests = -5;
			double cacheRequestPercConn = -5;
			double cacheTotNon304Hits = -5;
			double cacheTot304Hits = -5;
			double cacheTotResponsebytes = -5;
			double cacheBytesserved = -5;
			double cacheCompressedBytesserved = -5;
			double cacheTotStoreableMisses = -5;
			double cacheTotNonStoreableMisses = -5;
			double cacheTotRevalidationMiss = -5;
			double cacheTotSuccessfulRevalidation = -5;
			double cacheTotfulltoconditionalRequest = -5;	
			double cacheTotExpireatlastbyte = -5;
			double cacheTotflashcachemisses = -5;
			double cacheTotflashcachehits = -5;
			double cacheTotParameterizedInvalidationRequests = -5;
			double cacheTotNonparameterizedInvalidationRequests = -5;
			double cacheTotInvalidationRequests = -5;
			double cacheTotParameterizedRequests = -5;
			double cacheTotParameterizedNon304Hits = -5;
			double cacheTotParameterized304Hits = -5;
			double cacheTotParameterizedHits = -5;
			double cacheTotPetrequests = -5;
			double cacheTotPetHits = -5;
			double cacheMaxMemAlloc = -5;
			double cacheFlashCacheMem = -5;
			double cacheCurMemUsage = -5;
			double cacheErrMemAlloc = -5;
			double cacheCurAvailMem = -5;
			double cacheNumCached = -5;
			double cacheNumMarker = -5;
			double cacheCurHits = -5;
			double cacheCurMisses = -5;
			
			if(nshitsprimary != null)
				cacheTotHits = (double) nshitsprimary.doubleValue();

			if(nsmissesprimary != null)
				cacheTotMisses = (double) nsmissesprimary.doubleValue();

			if(nstotalrequestsprimary != null)
				cacheTotRequests = (double) nstotalrequestsprimary.doubleValue();

			if(nsrequestpercconnprimary != null)
				cacheRequestPercConn = (double) nsrequestpercconnprimary.doubleValue();

			if(nstotnon304Hitsprimary != null)
				cacheTotNon304Hits = (double) nstotnon304Hitsprimary.doubleValue();

			if(nstot304Hitsprimary != null)
				cacheTot304Hits = (double) nstot304Hitsprimary.doubleValue();

			if(nstotresponsebytesprimary != null)
				cacheTotResponsebytes = (double) nstotresponsebytesprimary.doubleValue();

			if(nsbytesservedprimary != null)
				cacheBytesserved = (double) nsbytesservedprimary.doubleValue();

			if(nscompressedbytesservedprimary != null)
				cacheCompressedBytesserved = (double) nscompressedbytesservedprimary.doubleValue();

			if(nstotstoreablemissesprimary != null)
				cacheTotStoreableMisses = (double) nstotstoreablemissesprimary.doubleValue();

			if(nstotnonstoreablemissesprimary != null)
				cacheTotNonStoreableMisses = (double) nstotnonstoreablemissesprimary.doubleValue();

			if(nstotrevalidationmissprimary != null)
				cacheTotRevalidationMiss = (double) nstotrevalidationmissprimary.doubleValue();

			if(nstotsuccessfulrevalidationprimary != null)
				cacheTotSuccessfulRevalidation = (double) nstotsuccessfulrevalidationprimary.doubleValue();

			if(nstotfulltoconditionalrequestprimary != null)
				cacheTotfulltoconditionalRequest = (double) nstotfulltoconditionalrequestprimary.doubleValue();	
				
			if(nstotexpireatlastbyteprimary != null)
				cacheTotExpireatlastbyte = (double) nstotexpireatlastbyteprimary.doubleValue();

			if(nstotflashcachemissesprimary != null)
				cacheTotflashcachemisses = (double) nstotflashcachemissesprimary.doubleValue();

			if(nstotflashcachehitsprimary != null)
				cacheTotflashcachehits = (double) nstotflashcachehitsprimary.doubleValue();

			if(nstotparameterizedinvalidationrequestsprimary != null)
				cacheTotParameterizedInvalidationRequests = (double) nstotparameterizedinvalidationrequestsprimary.doubleValue();

			if(nstotnonparameterizedinvalidationrequestsprimary != null)
				cacheTotNonparameterizedInvalidationRequests = (double) nstotnonparameterizedinvalidationrequestsprimary.doubleValue();

			if(nstotinvalidationrequestsprimary != null)
				cacheTotInvalidationRequests = (double) nstotinvalidationrequestsprimary.doubleValue();
				
			if(nstotparameterizedrequestsprimary != null)
				cacheTotParameterizedRequests = (double) nstotparameterizedrequestsprimary.doubleValue();

			if(nstotparameterizednon304hitsprimary != null)
				cacheTotParameterizedNon304Hits = (double) nstotparameterizednon304hitsprimary.doubleValue();

			if(nstotparameterized304hitsprimary != null)
				cacheTotParameterized304Hits = (double) nstotparameterized304hitsprimary.doubleValue();

			if(nstotparameterizedhitsprimary != null)
				cacheTotParameterizedHits = (double) nstotparameterizedhitsprimary.doubleValue();

			if(nstotpetrequestsprimary != null)
				cacheTotPetrequests = (double) nstotpetrequestsprimary.doubleValue();

			if(nstotpethitsprimary != null)
				cacheTotPetHits = (double) nstotpethitsprimary.doubleValue();

			if(nsmaxmemalloc != null)
				cacheMaxMemAlloc = (double) nsmaxmemalloc.doubleValue();

			if(nsflashcachemem != null)
				cacheFlashCacheMem = (double) nsflashcachemem.doubleValue();

			if(nscurmemusage != null)
				cacheCurMemUsage = (double) nscurmemusage.doubleValue();
			
			if(nserralloc != null)
				cacheErrMemAlloc = (double) nserralloc.doubleValue();

			if(nscuravailmem != null)
				cacheCurAvailMem = (double) nscuravailmem.doubleValue();

			if(nsnumcached != null)
				cacheNumCached = (double) nsnumcached.doubleValue();

			if(nsnummarker != null)
				cacheNumMarker = (double) nsnummarker.doubleValue();

			if(nscurhits != null)
				cacheCurHits = (double) nscurhits.doubleValue();

			if(nscurmisses != null)
				cacheCurMisses = (double) nscurmisses.doubleValue();

			double cachehitspersec = -5;
			double cachemissespersec = -5;
			double cachetotalrequestspersec = -5;
			double cachenon304hitspersec = -5;
			double cache304hitspersec = -5;
		
			// A change is formed only when timeSinceLastTest is not negative and a previous
			// reading exists. It is the raw difference between calls, not divided by elapsed time.
			// Example: previous hits 1000 and current 1150 give cachehitspersec 150.
			if(!(timeSinceLastTest < 0) && !(prevCacheTotHits < 0))
			{
				cachehitspersec = cacheTotHits - prevCacheTotHits;
			}

			// If the current reading is missing (-5) while the previous one exists, the difference
			// is negative; the ratio checks below need positive inputs, so they treat it as no
			// data.
			if(!(timeSinceLastTest < 0) && !(prevCacheTotMisses < 0))
			{
				cachemissespersec = cacheTotMisses - prevCacheTotMisses;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheTotRequests < 0))
			{
				// The requests change is the denominator of the hit percentage below.
				cachetotalrequestspersec = cacheTotRequests - prevCacheTotRequests;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheTotNon304Hits < 0))
			{
				cachenon304hitspersec = cacheTotNon304Hits - prevCacheTotNon304Hits;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheTot304Hits < 0))
			{
				cache304hitspersec = cacheTot304Hits - prevCacheTot304Hits;
			}

			// Ratios start at 0 and are computed only from positive changes, which also covers the
			// first call, when every change is -5.
			double cacheTotalHitsPercentage = 0;
			double cacheTot304HitsPercentage = 0;

			if(cachehitspersec > 0 && cachetotalrequestspersec > 0)
			{
				// Example: 150 hits over 200 requests gives (150 / 200) * 100 = 75 before
				// getParseDoubleValue. Any result of 100 or more is set to exactly 100.
				cacheTotalHitsPercentage = getParseDoubleValue((cachehitspersec / cachetotalrequestspersec) * 100, 2);

				if(cacheTotalHitsPercentage >= 100)
					cacheTotalHitsPercentage = 100;
			}

			if(cache304hitspersec > 0 && (cachehitspersec > 0))
			{
				// Share of hits that were 304 hits: 30 of 150 gives 20.
				cacheTot304HitsPercentage = getParseDoubleValue((cache304hitspersec / cachehitspersec) * 100, 2);

				if(cacheTot304HitsPercentage >= 100)
					cacheTot304HitsPercentage = 100;
			}
			
			double responseBytesServed = -5;
			double bytesServed = -5;
			double compressedBytesServed = -5;
			
			// Byte counters follow the same rule as the hit counters: no previous reading means
			// the change stays -5.
			if(!(timeSinceLastTest < 0) && !(prevCacheTotResponsebytes < 0))
			{
				responseBytesServed = cacheTotResponsebytes - prevCacheTotResponsebytes;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheBytesserved < 0))
			{
				bytesServed = cacheBytesserved - prevCacheBytesserved;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheCompressedBytesserved < 0))
			{
				compressedBytesServed = cacheCompressedBytesserved - prevCacheCompressedBytesserved;
			}

			//converting bytes to MB
			if(responseBytesServed > 0)
				responseBytesServed /= (1024 * 1024);

			// Only positive changes are divided by 1,048,576, so -5 and negative results keep
			// their value. Example: 5,242,880 bytes becomes 5.0.
			if(bytesServed > 0)
				bytesServed /= (1024 * 1024);

			if(compressedBytesServed > 0)
				compressedBytesServed /= (1024 * 1024);

			double percReponseBytesServer = 0;

			// Both inputs went through the same division, so the ratio is unaffected by it.
			// Example: 3 MB served of 4 MB response bytes gives 75.
			if(bytesServed > 0 && responseBytesServed > 0)
			{
				percReponseBytesServer = getParseDoubleValue((bytesServed / responseBytesServed) * 100.0, 2);

				if(percReponseBytesServer >= 100)
					percReponseBytesServer = 100;
			}
			
			//Cache Miss
			double storeableMiss = -5;
			// The miss breakdown uses the same change rule; these values are not scaled.
			double nonStoreableMiss = -5;
			double revalidationMiss = -5;
			double successfulRevalidation = -5;
			double fullToConditionalRequest = -5;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotStoreableMisses < 0))
				storeableMiss = cacheTotStoreableMisses - prevCacheTotStoreableMisses;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotNonStoreableMisses < 0))
				nonStoreableMiss = cacheTotNonStoreableMisses - prevCacheTotNonStoreableMisses;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotRevalidationMiss < 0))
				revalidationMiss = cacheTotRevalidationMiss - prevCacheTotRevalidationMiss;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotSuccessfulRevalidation < 0))
				successfulRevalidation = cacheTotSuccessfulRevalidation - prevCacheTotSuccessfulRevalidation;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotfulltoconditionalRequest < 0))
				fullToConditionalRequest = cacheTotfulltoconditionalRequest - prevCacheTotfulltoconditionalRequest;	
				
			// The storeable-miss share starts at 0, but the successful-revalidation share starts
			// at 100. With no positive revalidation changes, the reported success rate is
			// therefore 100.
			double storeabeMissPerc = 0;
			double successfulRevalidationPerc = 100.0;

			if(storeableMiss > 0 && cachemissespersec > 0)
			{
				// Storeable misses as a share of all misses in the interval: 20 of 80 gives 25.
				storeabeMissPerc = getParseDoubleValue((storeableMiss / cachemissespersec) * 100, 2);

				if(storeabeMissPerc >= 100)
					storeabeMissPerc = 100;
			}

			if(successfulRevalidation > 0 && revalidationMiss > 0)
			{
				// Example: 30 successful revalidations out of 40 revalidation misses gives 75.
				successfulRevalidationPerc = getParseDoubleValue((successfulRevalidation / revalidationMiss) * 100, 2);

				if(successfulRevalidationPerc >= 100)
					successfulRevalidationPerc = 100;
			}
			
			// Flash cache, invalidation, parameterized and pet counters all follow the same change
			// rule, and none of these changes are scaled.
			double expireAtLastByte = -5;
			double flashCacheMiss = -5;
			double flashCacheHits = -5;
			double cacheTotparameterizedinvalidationrequestspersec = -5;
			double cacheTotnonparameterizedinvalidationrequestspersec = -5;
			double cacheTotinvalidationrequestspersec = -5;
			double cacheTotparameterizedrequestspersec = -5;
			double cacheTotparameterizednon304hitspersec = -5;
			double cacheTotparameterized304hitspersec = -5;
			double cacheTotparameterizedhitspersec = -5;
			double cacheTotparameterizedHitsPercentage = 0;
			double cacheTotpetrequestspersec = -5;
			double cacheTotpethitspersec = -5;
			double pethitspercentage = 0;
			
			if(!(timeSinceLastTest < 0) && !(prevCacheTotExpireatlastbyte < 0))
				expireAtLastByte = cacheTotExpireatlastbyte - prevCacheTotExpireatlastbyte;
			
			if(!(timeSinceLastTest < 0) && !(prevCacheTotflashcachemisses < 0))
				flashCacheMiss = cacheTotflashcachemisses - prevCacheTotflashcachemisses;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotflashcachehits < 0))
				flashCacheHits = cacheTotflashcachehits - prevCacheTotflashcachehits;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotParameterizedInvalidationRequests < 0))
				cacheTotparameterizedinvalidationrequestspersec = cacheTotParameterizedInvalidationRequests - prevCacheTotParameterizedInvalidationRequests;
				
			if(!(timeSinceLastTest < 0) && !(prevCacheTotNonparameterizedInvalidationRequests < 0))
				cacheTotnonparameterizedinvalidationrequestspersec = cacheTotNonparameterizedInvalidationRequests - prevCacheTotNonparameterizedInvalidationRequests;
				
			if(!(timeSinceLastTest < 0) && !(prevCacheTotInvalidationRequests < 0))
				cacheTotinvalidationrequestspersec = cacheTotInvalidationRequests - prevCacheTotInvalidationRequests;
			
			if(!(timeSinceLastTest < 0) && !(prevCacheTotParameterizedRequests < 0))
				cacheTotparameterizedrequestspersec = cacheTotParameterizedRequests - prevCacheTotParameterizedRequests;				
				
			if(!(timeSinceLastTest < 0) && !(prevCacheTotParameterizedNon304Hits < 0))
				cacheTotparameterizednon304hitspersec = cacheTotParameterizedNon304Hits - prevCacheTotParameterizedNon304Hits;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotParameterized304Hits < 0))
				cacheTotparameterized304hitspersec = cacheTotParameterized304Hits - prevCacheTotParameterized304Hits;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotParameterizedHits < 0))
				cacheTotparameterizedhitspersec = cacheTotParameterizedHits - prevCacheTotParameterizedHits;
				
			// Parameterized 304 hits as a share of parameterized hits: 10 of 40 gives 25.
			if(cacheTotparameterized304hitspersec > 0 && cacheTotparameterizedhitspersec  > 0)
			{
				cacheTotparameterizedHitsPercentage = getParseDoubleValue((cacheTotparameterized304hitspersec / cacheTotparameterizedhitspersec) * 100, 2);

				if(cacheTotparameterizedHitsPercentage >= 100)
					cacheTotparameterizedHitsPercentage = 100;
			}

			if(!(timeSinceLastTest < 0) && !(prevCacheTotPetrequests < 0))
				cacheTotpetrequestspersec = cacheTotPetrequests - prevCacheTotPetrequests;

			if(!(timeSinceLastTest < 0) && !(prevCacheTotPetHits < 0))
				cacheTotpethitspersec = cacheTotPetHits - prevCacheTotPetHits;
				
			// This ratio uses the cumulative totals rather than interval changes, so it is already
			// available on the first call. Totals of 40 pet hits and 50 pet requests give 80. A
			// missing total stays -5, fails the positive check and leaves 0.
			if(cacheTotPetHits > 0 && cacheTotPetrequests > 0)
			{
				pethitspercentage = getParseDoubleValue((cacheTotPetHits / cacheTotPetrequests) * 100.0, 2);

				if(pethitspercentage >= 100)
					pethitspercentage = 100;
			}
			
			//scaling the memory values for reporting
			if (cacheMaxMemAlloc > 0)
				cacheMaxMemAlloc /= 1024;
			
			// cacheMaxMemAlloc, cacheFlashCacheMem and cacheCurMemUsage are divided by 1024, and
			// cacheCurAvailMem by 1,048,576. Only positive values are scaled, so -5 survives.
			// These are reported from the current reading, not as changes.
			if (cacheFlashCacheMem > 0)
				cacheFlashCacheMem /= 1024;

			if (cacheCurMemUsage > 0)
				cacheCurMemUsage /= 1024;
			
			if (cacheCurAvailMem > 0)
				cacheCurAvailMem /= (1024*1024);
				
			double errorMemAlloc = -5;
			double numOfCachedObj = -5;
			double numofmarkerobj = -5;
			double curHits = -5;
			double curMisses = -5;
			
			// These five counters are also reported as the change since the last call, under the
			// same conditions as the changes above.
			if(!(timeSinceLastTest < 0) && !(prevCacheErrMemAlloc < 0))
				errorMemAlloc = cacheErrMemAlloc - prevCacheErrMemAlloc;
			
			if(!(timeSinceLastTest < 0) && !(prevCacheNumCached < 0))
				numOfCachedObj = cacheNumCached - prevCacheNumCached;

			if(!(timeSinceLastTest < 0) && !(prevCacheNumMarker < 0))
				numofmarkerobj = cacheNumMarker - prevCacheNumMarker;

			if(!(timeSinceLastTest < 0) && !(prevCacheCurHits < 0))
				curHits = cacheCurHits - prevCacheCurHits;

			if(!(timeSinceLastTest < 0) && !(prevCacheCurMisses < 0))
				curMisses = cacheCurMisses - prevCacheCurMisses;
			
			// The baseline moves only here, after every change and ratio has used the old values;
			// moving any of these lines above its use would make that change zero. A -5 stored
			// here for a missing reading disables that change on the next call.
			prevCacheTotHits = cacheTotHits;
			prevCacheTotMisses = cacheTotMisses;
			prevCacheTotRequests = cacheTotRequests;
			prevCacheTotNon304Hits = cacheTotNon304Hits;
			prevCacheTot304Hits = cacheTot304Hits;
			prevCacheTotResponsebytes = cacheTotResponsebytes;
			prevCacheBytesserved = cacheBytesserved;
			prevCacheCompressedBytesserved = cacheCompressedBytesserved;
			prevCacheTotStoreableMisses = cacheTotStoreableMisses;
			prevCacheTotNonStoreableMisses = cacheTotNonStoreableMisses;
			prevCacheTotRevalidationMiss = cacheTotRevalidationMiss;
			prevCacheTotSuccessfulRevalidation = cacheTotSuccessfulRevalidation;
			prevCacheTotfulltoconditionalRequest = cacheTotfulltoconditionalRequest;	
			prevCacheTotExpireatlastbyte = cacheTotExpireatlastbyte;
			prevCacheTotflashcachemisses = cacheTotflashcachemisses;
			prevCacheTotflashcachehits = cacheTotflashcachehits;
			prevCacheTotParameterizedInvalidationRequests = cacheTotParameterizedInvalidationRequests;
			prevCacheTotNonparameterizedInvalidationRequests = cacheTotNonparameterizedInvalidationRequests;
			prevCacheTotInvalidationRequests = cacheTotInvalidationRequests;
			prevCacheTotParameterizedRequests = cacheTotParameterizedRequests;
			prevCacheTotParameterizedNon304Hits = cacheTotParameterizedNon304Hits;
			prevCacheTotParameterized304Hits = cacheTotParameterized304Hits;
			prevCacheTotParameterizedHits = cacheTotParameterizedHits;
			prevCacheTotPetrequests = cacheTotPetrequests;
			prevCacheTotPetHits = cacheTotPetHits;
			prevCacheErrMemAlloc = cacheErrMemAlloc;
			prevCacheNumCached = cacheNumCached;
			prevCacheNumMarker = cacheNumMarker;
			prevCacheCurHits = cacheCurHits;
			prevCacheCurMisses = cacheCurMisses;
			
			// Holds 42 values in the order addNewMeasure receives them. The list mixes changes,
			// ratios and current readings, so inserting or removing an add shifts the position of
			// every later value.
			ArrayList measures = new ArrayList();
			
			measures.add(new Double(cachehitspersec));
			measures.add(new Double(cachemissespersec));
			measures.add(new Double(cachetotalrequestspersec));
			measures.add(new Double(cacheTotalHitsPercentage));
			// Taken straight from index 3 of the row, with no change or ratio applied, unlike its
			// neighbours.
			measures.add(new Double(cacheRequestPercConn));
			measures.add(new Double(cachenon304hitspersec));
			measures.add(new Double(cache304hitspersec));
			measures.add(new Double(cacheTot304HitsPercentage));
			measures.add(new Double(responseBytesServed));
			measures.add(new Double(bytesServed));
			measures.add(new Double(percReponseBytesServer));
			measures.add(new Double(compressedBytesServed));
			measures.add(new Double(storeableMiss));
			measures.add(new Double(nonStoreableMiss));
			measures.add(new Double(revalidationMiss));
			measures.add(new Double(successfulRevalidation));
			measures.add(new Double(fullToConditionalRequest));
			measures.add(new Double(storeabeMissPerc));
			measures.add(new Double(successfulRevalidationPerc));
			measures.add(new Double(expireAtLastByte));
			measures.add(new Double(flashCacheMiss));
			measures.add(new Double(flashCacheHits));
			measures.add(new Double(cacheTotparameterizedinvalidationrequestspersec));
			measures.add(new Double(cacheTotnonparameterizedinvalidationrequestspersec));
			measures.add(new Double(cacheTotinvalidationrequestspersec));
			measures.add(new Double(cacheTotparameterizedrequestspersec));
			measures.add(new Double(cacheTotparameterizednon304hitspersec));
			measures.add(new Double(cacheTotparameterized304hitspersec));
			measures.add(new Double(cacheTotparameterizedhitspersec));
			measures.add(new Double(cacheTotparameterizedHitsPercentage));
			measures.add(new Double(cacheTotpetrequestspersec));
			measures.add(new Double(cacheTotpethitspersec));
			measures.add(new Double(pethitspercentage));
			measures.add(new Double(cacheMaxMemAlloc));
			measures.add(new Double(cacheFlashCacheMem));
			measures.add(new Double(cacheCurMemUsage));
			measures.add(new Double(errorMemAlloc));
			measures.add(new Double(cacheCurAvailMem));
			measures.add(new Double(numOfCachedObj));
			measures.add(new Double(numofmarkerobj));
			measures.add(new Double(curHits));
			measures.add(new Double(curMisses));
			
			addNewMeasure(measures);
		}
		catch(Exception e)
		{	
			// Any failure is printed and logged with its stack trace through logToErrorFile. A
			// failure raised before addNewMeasure means no measures are added for this call.
			System.out.println("[CtxNsIntCacheTest] Exception occured while calling the computeMeasures method " + e);
			logToErrorFile("ERROR", "CtxNsIntCacheTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
}
