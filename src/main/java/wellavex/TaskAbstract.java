/*
 * Base for task list rows: a thread whose name and state text the list shows, repainted on each
 * change.
 */
package wellavex;

public abstract class TaskAbstract extends Thread
{
	String name = null;
	String state = "待機";
	
	// Stops the task; TaskManager.deleteItem calls it.
	public abstract void close() throws Exception;
	
	void setState(String state)
	{
		this.state = state;
		MainApp.window.listTask.repaint();
	}
	
	public String toString()
	{
		return name + " " + state;
	}
}
