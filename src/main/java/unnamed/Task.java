package unnamed;

/**
 * <p> Title: 任务接口 </p>
 * <p> Description: Interface Task </p>
 */
public abstract interface Task
{

	/**	Returns whether the Task is ready to be executed.*/
	public abstract boolean isReady();

	/**	Returns whether the Task is considered to be finished.*/
	public abstract boolean isFinished();

	/**	重置任務	*/
	public abstract void reset();

	/**	獲得任務標號	*/
	public abstract int getIndex();

}
