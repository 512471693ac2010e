// Stand-in for a vSphere server (a vCenter, or with -esx an ESX host) for the VMware tests:
// govmomi's simulator (Debian's golang-github-vmware-govmomi-dev) serving its model on
// 127.0.0.1, SOAP at /sdk over HTTP, any user and password accepted. It prints the URL it
// serves, then runs until it is stopped.
// Usage: vcsim [-esx] [-port <port>]
package main

import (
	"flag"
	"fmt"
	"net/url"
	"os"
	"os/signal"
	"syscall"

	"github.com/vmware/govmomi/simulator"
)

func main() {
	esx := flag.Bool("esx", false, "serve an ESX host instead of a vCenter")
	port := flag.Int("port", 0, "port (0: any free one)")
	flag.Parse()
	model := simulator.VPX()
	if *esx {
		model = simulator.ESX()
	}
	if err := model.Create(); err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	for _, obj := range simulator.Map.All("HostSystem") {
		host := obj.(*simulator.HostSystem)
		if host.Config != nil && host.Config.StorageDevice != nil && host.Config.StorageDevice.PlugStoreTopology != nil {
			paths := host.Config.StorageDevice.PlugStoreTopology.Path
			for i := range paths {
				paths[i].LunNumber = int32(i + 1)
			}
		}
	}
	model.Service.Listen = &url.URL{Host: fmt.Sprintf("127.0.0.1:%d", *port)}
	server := model.Service.NewServer()
	fmt.Println(server.URL.String())
	stop := make(chan os.Signal, 1)
	signal.Notify(stop, os.Interrupt, syscall.SIGTERM)
	<-stop
	server.Close()
}
