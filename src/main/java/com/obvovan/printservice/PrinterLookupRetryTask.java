/*
 * Runs discovery again for the printer and session held by a PrinterLookupTask; it is run on the
 * fixed thread pool.
 */
package com.obvovan.printservice;

class PrinterLookupRetryTask implements Runnable {
	public final PrinterLookupTask task;
	
	public PrinterLookupRetryTask(PrinterLookupTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.mfc.startDiscoveryForPrinter(task.printerId, task.session);
	}
}
