/*
 * Runs queued install tasksets one at a time on the thread that executes run, and lets callers
 * pause, resume or cancel them by action item. queue feeds inq and wakes the waiting worker, pause
 * moves a waiting set to pnq, and resume sends it back through queue. For the set held in curr,
 * cancel and pause only raise cflag or pflag; the running task watches these and answers with a
 * result code. finish sets done and wakes the worker so that it exits.
 */
package mm.android.logic;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import mm.android.helper.MapActionItem;

public class InstallerService implements Runnable
{
	private ConcurrentLinkedQueue<InstallerTaskset> inq =
			new ConcurrentLinkedQueue<InstallerTaskset>();
	private ConcurrentLinkedQueue<InstallerTaskset> pnq =
			new ConcurrentLinkedQueue<InstallerTaskset>();
	private AtomicReference<InstallerTaskset> curr =
			new AtomicReference<InstallerTaskset>();
	/**
	 * Cancel and pause flags shared with whichever task is running; both are cleared at the start
	 * of each set.
	 */
	private AtomicBoolean cflag = new AtomicBoolean();
	private AtomicBoolean pflag = new AtomicBoolean();
	private AtomicBoolean done  = new AtomicBoolean(false);
	private Listener l = null;

	private static abstract class AdjustedProgressListener
								implements InstallTaskProgressListener
	{
		protected int adjust;
		public AdjustedProgressListener(int adjust)
		{
			this.adjust = adjust;
		}
	}

	public interface Listener
	{
		public void onTransition(
			InstallerTaskset itt,
			MapStatusEnum.WorkState state
		);
		public void onProgress(MapActionItem mai, int perc);
	}

	public void queue(InstallerTaskset itt)
	{
		synchronized(inq){
			itt.getActionItem().setWorkState(
				MapStatusEnum.WorkState.Queued
			);
			if(l != null)
				l.onTransition(itt, MapStatusEnum.WorkState.Queued);
			boolean empty = inq.isEmpty();
			inq.add(itt);
			// Notifying only when the queue goes from empty to non-empty is enough, because the
			// worker waits only after finding the queue empty under this same lock.
			if(empty)
				inq.notify();
		}
	}

	public void finish()
	{
		done.set(true);
		cflag.set(true);
		synchronized(inq){
			inq.notify();
		}
	}

	public void cancel(MapActionItem mai)
	{
		synchronized(inq){
			InstallerTaskset ccurr = curr.get();
			// Items match when their mi and ai references are identical, not merely equal.
			if(ccurr != null){
				MapActionItem cai = ccurr.getActionItem();
				if(cai.mi == mai.mi &&
					cai.ai == mai.ai){
					// The running set stays where it is: its task sees cflag and returns, and the
					// worker then ends the set.
					cflag.set(true);
					return;
				}
			} if(queue_cancel(inq, mai))
				return;
		}
		if(queue_cancel(pnq, mai))
			return;
	}

	private boolean queue_cancel(
		ConcurrentLinkedQueue<InstallerTaskset> queue,
		MapActionItem                           mai
	)
	{
		synchronized(queue){
			for(InstallerTaskset itt : queue){
				MapActionItem mai2 = itt.getActionItem();
				if(mai2.mi == mai.mi &&
					mai2.ai == mai.ai){
					queue.remove(itt);
					itt.getActionItem().setWorkState(
						MapStatusEnum.WorkState.None
					);
					// 4 = cancelled
					itt.setResult(4);
					if(l != null)
					l.onTransition(
						itt,
						MapStatusEnum.WorkState.None
					);
					return true;
				}
			}
		}
		return false;
	}

	public void pause(MapActionItem mai)
	{
		InstallerTaskset itt = null;
		synchronized(inq){
			InstallerTaskset ccurr = curr.get();
			if(ccurr != null){
				MapActionItem cai = ccurr.getActionItem();
				if(cai.mi == mai.mi &&
					cai.ai == mai.ai){
					// The worker moves the running set to the paused queue once a task answers
					// with TaskResult.PAUSED_ERR.
					pflag.set(true);
					return;
				}
			}
			for(InstallerTaskset i : inq){
				MapActionItem cai = i.getActionItem();
				if(cai.mi == mai.mi &&
					cai.ai == mai.ai){
					itt = i;
					inq.remove(itt);
					break;
				}
			}
		}
		if(itt!=null)
			queue_paused(itt);
	}

	public void queue_paused(InstallerTaskset itt)
	{
		synchronized(pnq){
			pnq.add(itt);
		}
		itt.getActionItem().setWorkState(
			MapStatusEnum.WorkState.Paused
		);
		if(l != null)
		l.onTransition(itt, MapStatusEnum.WorkState.Paused);
	}

	public void resume(MapActionItem mai)
	{
		InstallerTaskset itt = null;
		synchronized(pnq){
			for(InstallerTaskset i : pnq){
				MapActionItem cai = i.getActionItem();
				if(cai.mi == mai.mi &&
					cai.ai == mai.ai){
					itt = i;
					pnq.remove(itt);
					break;
				}
			}
		}
		// A resumed set goes to the back of inq and later runs its task list again from the first
		// task.
		if(itt!=null)
			queue(itt);
	}

	public boolean busy()
	{
		synchronized(inq){
			return curr.get() != null || !inq.isEmpty();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				// poll runs outside the lock; the wait below rechecks the queue and done under the
				// lock, so a set added between poll and wait is not missed.
				InstallerTaskset ts = inq.poll();
				if (ts != null) {
					cflag.set(false);
					pflag.set(false);

					int result = 0;

					curr.set(ts);
					final InstallerTaskset fts 	= ts;
					final InstallerTaskset.Type fT	= ts.getType();
					ts.getActionItem().setWorkState(
						MapStatusEnum.WorkState.Working
					);
					if (l != null)
						l.onTransition(
								ts,
								MapStatusEnum.WorkState.Working
						);

					ArrayList<BasicInstallerTask> itl = ts.getTasks();

					// Progress is spread over getVisibleCount slots. With count 4, each slot is 25
					// points, so the third task at 50% reports 50 + 50 / 4 = 62.
					int count = InstallerTaskset.getVisibleCount(itl);

					int index = 0;
					for (BasicInstallerTask basicInstallerTask : itl) {
						BasicInstallerTask t = basicInstallerTask;
						t.setCancelMonitor(cflag);
						t.setPauseMonitor(pflag);
						if (!t.getIndeterminate()) {
							final int adjust = index;
							t.setProgressListener(
									new AdjustedProgressListener(adjust) {
										@Override
										public void onProgress(int perc) {
											perc = (adjust + (perc / count));
											l.onProgress(
													fts.getActionItem(),
													perc
											);
										}
									}
							);
						}
						result = t.run();
						t.setCancelMonitor(null);
						t.setPauseMonitor(null);

						// After finish, the worker returns as soon as the running task comes back,
						// without recording a result or clearing curr.
						if (done.get()) {
							return;
						}
						// Any result other than NO_ERR skips the set's remaining tasks.
						if (result != TaskResult.NO_ERR) {
							break;
						}

						// For a single-area install, each successful remove or unzip task updates
						// its area's state at once, before the next task runs.
						if (fT == InstallerTaskset.Type.INSTALL_ONE) {
							if (t instanceof BasicRemoveTask) {
								t.getRefArea().setMapState(
										MapStatusEnum.MapState.NotInstalled
								);

							} else if (t instanceof BasicUnzipTask) {
								t.getRefArea().setMapState(
										MapStatusEnum.MapState.Installed
								);
							}
						}
						if (!t.getIndeterminate())
							index += (100 / count);
					}

					ts.setResult(result);
					curr.set(null);
					// A paused set is parked in pnq and shows Paused instead of returning to None.
					if (result == TaskResult.PAUSED_ERR) {
						queue_paused(ts);
					} else {
						// A cancelled set has its progress reset to 0 before its state goes back
						// to None.
						if(result == TaskResult.CANCELED_ERR && l != null) {
							l.onProgress(ts.getActionItem(),0);
						}
						ts.getActionItem().setWorkState(
								MapStatusEnum.WorkState.None
						);
						if (l != null)
							l.onTransition(
									ts,
									MapStatusEnum.WorkState.None
							);
					}
				} else {
					// Also reached after finish: done is checked before waiting, and the wake-up
					// from finish ends the loop here.
					synchronized (inq) {
						if (inq.isEmpty() && !done.get())
							inq.wait();
						if (done.get())
							break;
					}
				}
			}
		} catch (InterruptedException e) {
			/* fine */
		}
	}

	public void setListener(Listener l)
	{
		this.l = l;
	}
}
