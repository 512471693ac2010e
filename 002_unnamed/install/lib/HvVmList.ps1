# Lists this Hyper-V host's virtual machines for HvGuestStatusTest, one line each:
# name;state;IPv4 addresses (comma separated);operating system
Get-VM | ForEach-Object {
    $addresses = @($_.NetworkAdapters | ForEach-Object { $_.IPAddresses } | Where-Object { $_ -match '^\d+\.\d+\.\d+\.\d+$' }) -join ','
    "{0};{1};{2};" -f $_.Name, $_.State, $addresses
}
