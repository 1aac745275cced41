/*
 * Runs a single background thread with a status-driven loop. Each pass applies any status queued
 * by startTask, stopTask or destroyTask, then calls the hook for the current status, and the
 * default hooks move START to RUNNING to FINISH and back to START, so doBackground repeats.
 * Stopping parks the loop in onTaskStop, waiting on lock until startTask or destroyTask calls
 * notifyAll. run holds lock for the whole loop and wait() releases it, while status changes go
 * through methods synchronized on this.
 */
package com.alterel.task;

/**
 * 此类一次只可以执行一条线程任务。因此在多线程用户请求时应该加载多个线程。
 * The thread starts on the first startTask, after the subclass's constructor has finished.
 */
public abstract class XMgerBaseTask<Params, Result> extends Thread
{
	protected enum XMgerTaskStatus
	{
		TASK_PAUSE, TASK_RESUME, TASK_STOP, TASK_START, TASK_FINISH, TASK_RUNNING, TASK_CANCEL, TASK_NONE
	}

	private Params[] params;
	
	/**
	 * Current status read by the loop; written only through setTaskStatus or the externalStatus
	 * hand-off.
	 */
	protected XMgerTaskStatus status;
	
	/**
	 * Status requested from another thread. The run loop applies it at the start and end of each
	 * pass and then resets it to TASK_NONE.
	 */
	private XMgerTaskStatus externalStatus = XMgerTaskStatus.TASK_NONE;
	
	/**
	 * Held by run for the whole loop; onTaskStop waits on it and startTask and destroyTask notify
	 * it.
	 */
	protected Object lock;

	public XMgerBaseTask(XMgerTaskStatus status, Params... params)
	{
		super("XMgerBaseTask");
		this.params = params;
		this.status = status;
		this.lock = new Object();
	}
	
	public XMgerBaseTask(Params... params)
	{
		// With the default start state, the loop begins with onTaskStart as soon as the thread
		// runs.
		this(XMgerTaskStatus.TASK_START, params);
	}

	public void run()
	{
		Result result = null;
		synchronized (lock)
		{
			onPreExecute();
			// Runs until the status becomes TASK_CANCEL. With the default hooks, the only pause is
			// the wait in onTaskStop; otherwise doBackground repeats.
			while (getTaskStatus() != XMgerTaskStatus.TASK_CANCEL)
			{
				synchronized (this)
				{
					if (externalStatus != XMgerTaskStatus.TASK_NONE)
					{
						status = externalStatus;
						externalStatus = XMgerTaskStatus.TASK_NONE;
					}
				}
				
				switch (getTaskStatus())
				{
				case TASK_PAUSE:
					onTaskPause();
					break;
				case TASK_RESUME:
					onTaskResume();
					break;
				case TASK_STOP:
					onTaskStop();
					break;
				case TASK_START:
					onTaskStart(params);
					break;
				case TASK_FINISH:
					onTaskFinish(result);
					break;
				case TASK_RUNNING:
					result = onTaskRunning();
					break;
				default:
					break;
				}
				
				// Applied again after the hook, so a request made during a long hook overrides the
				// status that hook just set. For example, a stop queued during doBackground
				// replaces TASK_FINISH.
				synchronized (this)
				{
					if (externalStatus != XMgerTaskStatus.TASK_NONE)
					{
						status = externalStatus;
						externalStatus = XMgerTaskStatus.TASK_NONE;
					}
				}
			}
			// onPostExecute runs once, on this thread, after the cancel.
			onPostExecute();
		}
	}

	public synchronized void setTaskStatus(XMgerTaskStatus newStatus)
	{
		status = newStatus;
	}

	public synchronized XMgerTaskStatus getTaskStatus()
	{
		return status;
	}

	public void onPreExecute()
	{
		
	}

	public void onTaskPause()
	{
		// A pause simply becomes a stop on the next pass.
		setTaskStatus(XMgerTaskStatus.TASK_STOP);
	}

	public void onTaskStop()
	{
		try
		{
			// Called from run while lock is held, so wait() is legal and releases the lock. After
			// a notify the task resumes through RESUME and then START, unless a pending request
			// replaces that status.
			lock.wait();
			setTaskStatus(XMgerTaskStatus.TASK_RESUME);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void onTaskResume()
	{
		setTaskStatus(XMgerTaskStatus.TASK_START);
	}

	public void onTaskStart(Params...params )
	{
		setTaskStatus(XMgerTaskStatus.TASK_RUNNING);
	}

	public Result onTaskRunning() {
		// run keeps doBackground's result and hands it to onTaskFinish on the next pass.
		Result result = doBackground();
		setTaskStatus(XMgerTaskStatus.TASK_FINISH);
		return result;
	}

	public void onTaskFinish(Result result )
	{
		// Going back to START makes doBackground run again on the next cycle.
		setTaskStatus(XMgerTaskStatus.TASK_START);
	}
	
	public void onPostExecute()
	{
	}
	
	public void startTask() throws Exception
	{
		if(getTaskStatus() == XMgerTaskStatus.TASK_CANCEL){
			throw new Exception("Task is dead.");
		}
		synchronized (this) {
			externalStatus = XMgerTaskStatus.TASK_START;
			// The thread is started only on the first call; later calls just queue START.
			if (getState() == State.NEW)
				start();
		}
		// If the loop is parked in onTaskStop, it is woken so the queued START takes effect.
		if(getTaskStatus()== XMgerTaskStatus.TASK_STOP)
		{
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	public void stopTask() throws Exception
	{
		if(getTaskStatus() == XMgerTaskStatus.TASK_CANCEL){
			throw new Exception("Task is dead.");
		}
		// A stop takes effect at the loop's next status check, not in the middle of a running
		// hook.
		synchronized (this) {
			externalStatus = XMgerTaskStatus.TASK_STOP;
		}
	}
	
	public void destroyTask() throws Exception
	{
		if(getTaskStatus() == XMgerTaskStatus.TASK_CANCEL){
			throw new Exception("Task is dead.");
		}
		synchronized (this) {
			externalStatus = XMgerTaskStatus.TASK_CANCEL;
		}
		// A stopped task must be woken so the loop can see the cancel and exit.
		if(getTaskStatus() == XMgerTaskStatus.TASK_STOP)
		{
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	protected abstract Result doBackground();

}
