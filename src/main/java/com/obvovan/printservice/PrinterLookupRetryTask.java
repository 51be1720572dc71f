package com.obvovan.printservice;

/**
 * Fallback when the lookup found no known descriptors: it runs discovery for the single printer.
 */
class PrinterLookupRetryTask implements Runnable {
	public final PrinterLookupTask task;
	
	public PrinterLookupRetryTask(PrinterLookupTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		BrPrintMFC.runDiscoveryForPrinter(task.mfc, task.printerId, task.session);
	}
}
