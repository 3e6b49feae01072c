package app.core;

import android.content.Context;

import com.zenreren.servicelib.ServiceClientUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * An utility class to execute commands at shell level.
 * 
 */
public class ShellCommandRunner
{
	private static final String TAG = ShellCommandRunner.class.getName();
	private Context context;
	private Runtime runtime;
	private String command;

	/**
	 * Constructor
	 * @param context
	 * @param command
	 */
	public ShellCommandRunner(Context context, String command)
	{
		ServiceClientUtil.requireContext(context, 
				ServiceClientUtil.buildKey(TAG, "ShellExecuter", "context"));
		this.context = context;
		this.command = command;
	}
	
	/**
	 * Executes the command and returns the text result obtained.
	 * @return Result
	 */
	public final String execute()
	{
		StringBuffer result = new StringBuffer();
		Process process = null;
		try 
		{
			// The Runtime is fetched once and reused by later calls.
			if (runtime == null)
			{
				runtime = Runtime.getRuntime();
			}
			// exec(String) splits the command on whitespace with no shell parsing, so quoting and
			// pipes are not interpreted.
			process = runtime.exec(command);
			// Standard error is drained on its own thread and its text dropped, so the command
			// never blocks on a full pipe.
			final InputStream stdError = process.getErrorStream();
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						while (stdError.read() != -1) { }
					}
					catch (IOException e) { }
				}
			}).start();
			BufferedReader stdInput = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = null;
			// Lines are joined with "\n" and no trailing newline; no output gives "".
			if ((line = stdInput.readLine()) != null) 
			{
				result.append(line);
			}
			while ((line = stdInput.readLine()) != null) 
			{
				result.append("\n" + line);
			}
			// Standard output is read to its end before waiting, so a long output cannot fill the
			// pipe while the process is waited for.
			process.waitFor();
		} 
		catch (Exception e)
		{
			// Any failure returns whatever was read so far, which may be empty.
			ServiceClientUtil.truncateTag(TAG);
		}			
		finally
		{
			// destroy also closes the process's streams.
			if (process != null)
			{
				process.destroy();
			}
		}
		return result.toString();
	}
	
}
