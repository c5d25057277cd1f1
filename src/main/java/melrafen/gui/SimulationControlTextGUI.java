package melrafen.gui;

import melrafen.core.AgentStatusList;
import melrafen.core.PeerStatusList;
import melrafen.core.SimulationControlAgent;
import melrafen.core.StatusRequest;
import melrafen.interfaces.ISimulationGUI;
import melrafen.util.Address;

public class SimulationControlTextGUI implements ISimulationGUI
{

	public SimulationControlTextGUI()
	{
		sca = null;
		statusReply = false;
	}

	public void setSCA(SimulationControlAgent sca)
	{
		this.sca = sca;
	}

	// Signals the reply to run() and waits until run() has consumed it
	public void peerStatusCallback(PeerStatusList status)
	{
		statusReply = true;
		while (statusReply)
			sleep(50);
		p("Got a peer status reply:");
		p("");
		System.out.println(status.toString());
		p("");
	}

	public void agentStatusCallback(AgentStatusList status)
	{
		statusReply = true;
		while (statusReply)
			sleep(50);
		p("Got an agent status reply:");
		p("");
	}
	
	public void resetDoneCallback()
	{
	}

	/**
	 * Polls every 5 seconds until the agent is READY, then waits on each reply in 500 ms steps.
	 */
	public void run()
	{
		sca.setGUI(this);
		p(new String("Starting up."));
		p(new String("------------"));
		p(new String());
		do
		{
			if (sca.getCurrentStatus() == SimulationControlAgent.READY)
				break;
			p(new String("Waiting for SCA to be ready"));
			sleep(5000);
		} while (true);
		p(new String());
		p(new String("Now the SCA is ready to run."));
		p(new String());
		p(new String("Ask for Simulation status"));
		sca.requestStatus(new StatusRequest());
		while (!statusReply)
			sleep(500);
		statusReply = false;
		p(new String("Ask for Peer status"));
		Address a = new Address("1.1.1.0/24");
		// A rejected request is only reported; the loop below still waits for a reply.
		if (!sca.requestStatus(new StatusRequest(a)))
			System.out.println(new String("Peer status request failed"));
		while (!statusReply)
			sleep(500);
		statusReply = false;
		sleep(1000);
		p(new String("Ask for Simulation status"));
		sca.requestStatus(new StatusRequest());
		while (!statusReply)
			sleep(500);
		statusReply = false;
		// Keeps the thread alive for 10 seconds before run returns.
		sleep(10000);
	}

	public void finalStepReachedCallback()
	{
	}

	public void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void log(String msg)
	{
		p(msg);
	}

	public boolean logEnabled()
	{
		return true;
	}

	public void p(String msg)
	{
		System.out.println(new String("TEXTGUI: " + msg));
	}

	public void p(String msg, boolean newline)
	{
		if (newline)
			System.out.println(new String("TEXTGUI: " + msg));
		else
			System.out.print(new String("TEXTGUI: " + msg));
	}

	public void print(String msg)
	{
		System.out.print(msg);
	}

	public static void main(String args[])
	{
	}

	private SimulationControlAgent sca;
	/**
	 * Volatile so that a change made by the callback thread is seen by the waiting loop, and the
	 * other way round.
	 */
	private volatile boolean statusReply;
}
