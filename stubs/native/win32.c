/*
 * Stand-in for the Windows libraries kernel32 and psapi, with just the functions
 * EgAgentCoreProcessInfo calls, answering from Linux's /proc for the running process.
 * build.sh compiles it into libkernel32.so and libpsapi.so for -Djna.library.path.
 */
#include <dirent.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

uint32_t GetCurrentProcessId(void) { return (uint32_t) getpid(); }

/* the pseudo handle of the current process */
void *GetCurrentProcess(void) { return (void *) -1; }

int GetProcessHandleCount(void *process, uint32_t *count)
{
	DIR *fds = opendir("/proc/self/fd");
	struct dirent *entry;
	uint32_t n = 0;
	if (fds == NULL)
		return 0;
	while ((entry = readdir(fds)) != NULL)
		if (entry->d_name[0] != '.')
			n++;
	closedir(fds);
	*count = n - 1; /* the directory handle read here */
	return 1;
}

typedef struct {
	uint32_t cb;
	uint32_t PageFaultCount;
	size_t PeakWorkingSetSize, WorkingSetSize, QuotaPeakPagedPoolUsage, QuotaPagedPoolUsage,
		QuotaPeakNonPagedPoolUsage, QuotaNonPagedPoolUsage, PagefileUsage, PeakPagefileUsage, PrivateUsage;
} PROCESS_MEMORY_COUNTERS_EX;

static size_t statusKb(const char *key)
{
	char line[256];
	size_t kb = 0;
	FILE *status = fopen("/proc/self/status", "r");
	if (status == NULL)
		return 0;
	while (fgets(line, sizeof line, status) != NULL)
		if (strncmp(line, key, strlen(key)) == 0)
			sscanf(line + strlen(key), " %zu", &kb);
	fclose(status);
	return kb;
}

int GetProcessMemoryInfo(void *process, PROCESS_MEMORY_COUNTERS_EX *counters, uint32_t size)
{
	if (size < sizeof(PROCESS_MEMORY_COUNTERS_EX))
		return 0;
	memset(counters, 0, sizeof(PROCESS_MEMORY_COUNTERS_EX));
	counters->cb = sizeof(PROCESS_MEMORY_COUNTERS_EX);
	counters->WorkingSetSize = statusKb("VmRSS:") * 1024;
	counters->PeakWorkingSetSize = statusKb("VmHWM:") * 1024;
	counters->PrivateUsage = counters->PagefileUsage = statusKb("VmData:") * 1024;
	return 1;
}
