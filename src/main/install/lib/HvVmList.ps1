# Lists this Hyper-V host's virtual machines for HvGuestStatusTest, one line each:
# name;state;IPv4 addresses (comma separated);operating system (as the guest reports it through
# its integration services' key-value exchange, empty when it reports none)
Get-VM | ForEach-Object {
    $vm = $_
    $addresses = @($vm.NetworkAdapters | ForEach-Object { $_.IPAddresses } | Where-Object { $_ -match '^\d+\.\d+\.\d+\.\d+$' }) -join ','
    $os = ''
    $kvp = Get-CimInstance -Namespace root\virtualization\v2 -ClassName Msvm_KvpExchangeComponent -Filter "SystemName='$($vm.Id)'" -ErrorAction SilentlyContinue
    foreach ($item in @($kvp.GuestIntrinsicExchangeItems)) {
        $properties = ([xml]$item).INSTANCE.PROPERTY
        if (($properties | Where-Object { $_.NAME -eq 'Name' }).VALUE -eq 'OSName') { $os = ($properties | Where-Object { $_.NAME -eq 'Data' }).VALUE }
    }
    "{0};{1};{2};{3}" -f $vm.Name, $vm.State, $addresses, $os
}
