package wellavex;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

public class TaskManager extends DefaultListModel<TaskAbstract>
{
	public TaskManager()
	{
		MainApp.window.listTask.setModel(this);
	}
	
	// Callers run off the event thread; the list the window paints changes on it.
	public void addItem(TaskAbstract task) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> addElement(task));
		task.start();
	}
	
	public void deleteItem(TaskAbstract task) throws Exception
	{
		task.close();
		SwingUtilities.invokeAndWait(() -> removeElement(task));
	}
	
	public void close() throws Exception
	{
		while (!isEmpty())
		{
			deleteItem(get(0));
		}
	}
}
