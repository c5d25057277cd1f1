package melrafen.core;

import jade.core.AID;
import jade.core.Agent;
import jade.core.behaviours.Behaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;
import jade.lang.acl.UnreadableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import melrafen.interfaces.ISimulationGUI;
import melrafen.settings.SimulationControlAgentSettings;
import melrafen.settings.SimulationSettingsManager;
import melrafen.util.Address;

/**
Control Agent.
**/
public class SimulationControlAgent extends Agent
{
  private static final long serialVersionUID = 3256440287709574709L;

  /* (non-Javadoc)
   * @see jade.core.Agent#setup()
   */
  protected void setup()
  {
    // Starts paused, so no time step runs until setPause(false) or runSimulation() clears the
    // flag.
    pause = true;
    statusRequests = new StatusRequestList();
    currentStatus = SETUP_MYSELF;
    pauseMonitor = new Object();
    p("Setting up the Simulation Control Agentcontrol agent and registering services ");
    p("SCA name -> " + getAID().getName() + "\n");
    //initialize basic variables
    simAgents = new AgentStatusList();
    // The agent count is fixed here from the settings. Every "all replied" check compares against
    // simAgents.size().
    simAgents.initializeFromSettings();
    //register the agent in the yellow pages
    SimulationControlAgentSettings scaSettings = SimulationSettingsManager.getSimulationSettingsInstance().getSCA();
    DFAgentDescription dfd = new DFAgentDescription();
    dfd.setName(getAID() );
    ServiceDescription sd = new ServiceDescription();
    sd.setType( scaSettings.getServiceDescriptionType());
    sd.setName( scaSettings.getServiceDescriptionName());
    dfd.addServices(sd);
    try {
      DFService.register(this,dfd);
      }
    catch (FIPAException fe)
      { fe.printStackTrace(); }
    // JADE runs added behaviours only after setup() returns, so the state set on the next line is
    // the first one ManagementBehaviour sees.
    addBehaviour(new ManagementBehaviour());
    currentStatus = SETUP_AGENTS;
    // READY reads runtimeSettings whenever pause is false, so runSimulation() must supply settings
    // before the simulation is unpaused.
    runtimeSettings = null;
  }
  
  /* (non-Javadoc)
   * @see jade.core.Agent#takeDown()
   */
  protected void takeDown()
  {
    p("Taking down the control agent\n");
  }
  
  
 /**
  * Negative states are the start-up phases. READY is the hub that every other state returns to.
  */
 public static final int SETUP_MYSELF      = -2;
 public static final int SETUP_AGENTS      = -1;
 public static final int READY             = 0;
 public static final int NEXT_TIMESTEP     = 1;
 public static final int WAIT_FOR_CURRENT_TIMESTEP_TO_FINISH  = 2;
 public static final int ASK_FOR_AGENT_STATUS= 3;
 public static final int WAIT_FOR_AGENT_STATUS_REPLY  = 4;
 public static final int ASK_FOR_PEER_STATUS = 5;
 public static final int WAIT_FOR_PEER_STATUS_REPLY = 6;
 public static final int RESET = 7;
 public static final int WAIT_FOR_RESET_REPLY = 8;
 
 
 /**
  * Resets the whole simulation. All Simulation Agents are getting the reset command
  * and are restarting. This request may be set any time and will be executed
  * when all requests are finished and the simulation is in READY or pause state.<br>
  * This Method call may have no effect if there are still pending requests or the 
  * simulation is still/will be running.
  * @return false if there are still some requests pending.
  */
 public boolean reset()
 {
   // A reset is accepted only when idle: no queued requests, paused and in READY. The behaviour
   // carries it out on its next action() call.
   if(statusRequests.isEmpty() && pause == true && currentStatus == READY)
   {
     currentStatus = RESET;
     return true;
   }
   return false;
 }
 
 /**
  * Stores the given GUI interface internally, so that the control
  * agent will be able to call back methods in the GUI class when requests are
  * finished.<br>
  * Although this method could be called during the simulation run, it should
  * really be called directly after creation of the Simultor agent.
  * @param gui the controlling gui interface.
  */
 public void setGUI(ISimulationGUI gui)
 {
   this.gui = gui;
 }
 
 /**
  * Request a new status. This method will add a new status request to the 
  * reqest queue and immediatly return. <br>
  * When the request is fullfilled the SCA will call the GUIs callback method
  * with the values requested above.
  * @param request the new request
  * @return true if the request was successfully inserted, false otherwise. 
  */
 public boolean requestStatus(StatusRequest request)
 {
   if(request == null)
     return false;
   // A peer status reply reaches the caller only through a GUI callback, so a peer request without
   // a GUI is refused.
   if(request.isPeerStatusRequest() && gui == null)
     return false;
   statusRequests.addRequest(request);
   return true;
 }
 
  
 /**
  * Internal Reply base method. This methods extracts the current request, calls the callback 
  * procedure in the current gui class. It should be called by all receiver handlers
  * immediatly after a reply is received.
  */
 protected void statusReply()
 {
   // Removes the head of the queue, which is the request currently being served. It must run
   // exactly once per request, or READY keeps picking the same request.
   synchronized(statusRequests)
   {
     StatusRequest currentRequest = statusRequests.getNextRequest();
     // The inner else pairs with the dump check. Dump requests go to a file, other peer requests
     // go to peerStatusCallback, and agent requests go to agentStatusCallback.
     if(currentRequest.isPeerStatusRequest())
       if(currentRequest.isDumpStatusRequest())
       {
           // Dump Status to file
           File f = new File(this.runtimeSettings.getCurrentDumpPath());
           try
           {
             // The file at the current dump path is overwritten. Any failure is only logged, and
             // the request is still removed.
             OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f));
             currentRequest.getPeerStatusReply().dumpStatus(out);
             out.close();
           }
           catch(Exception e)
           { p("Dump failed for file " + this.runtimeSettings.getCurrentDumpPath() + "\n"); }
       }
       else
        gui.peerStatusCallback(currentRequest.getPeerStatusReply());
     else
       gui.agentStatusCallback(currentRequest.getAgentStatusReply());
   }
 }
 
 
 /**
  * Sets/unsets the pause flag.
  * 
  * @param p <ul><li>true: the simulation will not enter new clock generation ticks until it is unpaused.</li>
  * <li>false: the simulation will run automatically until another pause command is given.</li></ul>
  * @return true if the flag could have been set, false else (e.g. there are still pending requests).
  */
 public boolean setPause(boolean p)
 { 
   synchronized(pauseMonitor)
   {
     // Pausing is always allowed. Unpausing is refused while status requests are queued.
     if(p==false && !statusRequests.isEmpty())
       return false;
     pause = p;
     return true;
   }
 }
 
 /**
  * Starts the simulation with the settings given. This method is a simple
  * shortcut for setPause.
  * @param s
  * @return true if the settings could be applied, false else
  */
 public boolean runSimulation(RuntimeSettings s)
 {
   // The settings are stored even when setPause refuses to unpause.
   runtimeSettings = s;
   return setPause(false);
 }
 
 /**
  * Shutdown the whole system. The SCA gives the exit command to all simulation agents and
  * shuts down itself.
  */
 public void exit()
  {
    p("About to take down the system\n");
    // Each known agent gets an EXIT request. The process then ends with status 1 without waiting
    // for any reply.
    Iterator it = simAgents.getAIDs();
    while(it.hasNext())
    {
      AID aid = (AID)it.next();
      ACLMessage m = new ACLMessage(ACLMessage.REQUEST_WHEN);
      m.setConversationId("EXIT");
      m.addReceiver(aid);
      send(m);
    }
    takeDown();
    System.exit(1);
  }
  
  
  /**
   * @return the current state of the control agent.
   */
 public int getCurrentStatus()
 {
   return currentStatus;
 }
  
 /**
  * Retrieve the Agent status list. This method should only be used with care for 
  * concurrency reasons.
  * @return the internal list of simulator agent states.
  */
 public AgentStatusList getAgentStatusList()
  { return simAgents; }
 
 /**
  * 
  * @return the current pause state.
  */
 public boolean isPause()
 {
   synchronized(pauseMonitor)
   {
     return pause;
   }
 }
 
 /**
  * 
  * @return currently configured number of agents in the network.
  */
 public int getAgentCount()
 {
   return simAgents.size();
 }
 
 
 /**
  * Print a message with prepended SCA: tag, to the GUI log if enabled, else to System.out.
  * @param msg the message
  */
 public void p(String msg)
  {
    // Falls back to System.out when no GUI is set or its log is disabled.
    if(gui!=null && gui.logEnabled())
      gui.log("SCA: " + msg);
    else
      System.out.println("SCA: " + msg);
  }
 
 
 /**
 Manage Agents in the network and drive the simulation state machine.
 **/
 private class ManagementBehaviour extends Behaviour
 {
  private static final long serialVersionUID = 3258128076746339125L;
   ManagementBehaviour()
   {
  }
   
   
   public void action()
   {
     // action() is polled again and again, and done() never returns true. Each call handles one
     // step of the current state. The receive() calls do not block, so a waiting state simply
     // returns and is polled again.
     switch(currentStatus)
     {
       case SETUP_AGENTS:
       {
         if(setupAgents())
         {
           broadcastKnownAgents();
           // After setup the simulation is forced into pause, so stepping starts only when it is
           // unpaused.
           pause = true;
           currentStatus = READY;
         }
         break;
       }
       case READY:
       { //no current status request -> next step or new request
         // Queued status requests are served before the next time step, so requests are only
         // handled between steps.
         if(!statusRequests.isEmpty())
         { //status update requested, switch to ask for it
           if (statusRequests.getCurrentRequest().isPeerStatusRequest())
             currentStatus = ASK_FOR_PEER_STATUS;
           else
             currentStatus = ASK_FOR_AGENT_STATUS;
         }
         else
           if(!pause && runtimeSettings.getCurrentSimulationStep()<runtimeSettings.getFinalSimulationStep())
             currentStatus = NEXT_TIMESTEP; //else the * NEXT_TIMESTEP * step may generate the pause
           else
           { //pause OFF and currentmaxStep has been reached OR final step reached -> somehow reached end of simulation -> set pause and call callback mehod
             if(!pause)
             {
               // The final-step callback fires only when the current step equals the final step
               // exactly.
               boolean callBack = (runtimeSettings.getCurrentSimulationStep() == runtimeSettings.getFinalSimulationStep()); //check whether the simulation has reached the final step
               synchronized(pauseMonitor)
               {
                 // The OR never clears a pause that is already set. It only adds one at the final
                 // step.
                 pause = pause || callBack; //set pause flag if the final step has been reached!
               }
               if(callBack)
                 gui.finalStepReachedCallback();
             }
           }
         break;
       }
       case NEXT_TIMESTEP:
       { // the click command is only broadcasted to all agents.
         p("Current Timestep: " + runtimeSettings.getCurrentSimulationStep() + "\n");
         Iterator it = simAgents.getAIDs();
         while(it.hasNext())
         {
           ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
           msg.addReceiver((AID)it.next());
           msg.setConversationId("CLICK");
           msg.setContent(String.valueOf(runtimeSettings.getCurrentSimulationStep()));
           send(msg);
         }
         currentStatus = WAIT_FOR_CURRENT_TIMESTEP_TO_FINISH;
         break;
       }
       
       case WAIT_FOR_CURRENT_TIMESTEP_TO_FINISH:
       { //wait for all agents to reply with DONE for the current step
         // This receive has no template, so any message arriving now is consumed. Messages whose
         // content is not TICK_DONE are dropped.
         ACLMessage timestepReply = myAgent.receive();
         if(timestepReply != null)
         {
           if(timestepReply.getContent().equals("TICK_DONE"))
           { //got a time step done notification from the agent
              agentsFinishedTimestep++; //count the agent replies
              // Replies are counted, not matched to senders. Example: with 3 agents the step
              // completes on the third TICK_DONE, whichever agents sent them.
              if(agentsFinishedTimestep == simAgents.size())
              { // all time steps finished
                // The step is incremented before the final-step and dump checks, so both see the
                // step that comes next.
                runtimeSettings.incrementCurrentSimulationStep();
                boolean finalCallBack = (runtimeSettings.getCurrentSimulationStep() == runtimeSettings.getFinalSimulationStep()); //check whether the simulation has reached the final step
                boolean dumpNow = runtimeSettings.dumpNow();
                if(dumpNow)
                  statusRequests.addRequest(new StatusRequest(true));
                synchronized(pauseMonitor)
                {
                  pause = pause || finalCallBack; //set pause flag if the final step has been reached!
                }
                if(finalCallBack)
                  gui.finalStepReachedCallback();
                currentStatus = READY; //either finished or continue with next step.
                // The counter is reset for the next step.
                agentsFinishedTimestep = 0;
              }
           }
         }
         break;
       }
       
       case ASK_FOR_AGENT_STATUS:
       {
         Iterator it = simAgents.getAIDs();
         while(it.hasNext())
         {
           ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
           msg.setConversationId("AGENT_STATUS");
           msg.setContent("");
           msg.addReceiver((AID)it.next());
           send(msg);
         }
         currentStatus = WAIT_FOR_AGENT_STATUS_REPLY;
         break;
       }
       
       case WAIT_FOR_AGENT_STATUS_REPLY:
       {
         // Messages with other conversation ids stay in the agent's queue.
         MessageTemplate mt = MessageTemplate.MatchConversationId("AGENT_STATUS_REPLY"); //message must match this ID
         ACLMessage agentStatusReply = myAgent.receive(mt);
         if(agentStatusReply != null)
         { // a reply from one agent ...
           AgentStatus remoteStatus = null;
           try
           {
             remoteStatus = (AgentStatus)agentStatusReply.getContentObject();
           }
           catch(UnreadableException e){  e.printStackTrace();  }
           // The reply is matched by the sender's local name, the same key used in setupAgents.
           // remoteStatus stays null if the content could not be read.
           AgentStatus localStatus = simAgents.getStatusValue(agentStatusReply.getSender().getLocalName());
           localStatus.set(remoteStatus);
           statusReplies++;
           if(statusReplies == simAgents.size())
           { //all peers have been updated.
            statusReplies = 0;
            // The reply references the shared simAgents list itself.
            statusRequests.getCurrentRequest().setAgentStatusReply(simAgents);
            statusReply();
            currentStatus = READY;
           }
         }
         break;
       }
       
       case ASK_FOR_PEER_STATUS:
       { //check whether this is an dump status request or not.
         if(statusRequests.getCurrentRequest().isDumpStatusRequest())
         { //ask every agent to dump the peers of its network
           p("Creating dump now.\n");
           Iterator i = simAgents.keys();
           while(i.hasNext())
           {
             String key = (String)i.next();
             ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
             msg.setConversationId("DUMP_PEER_STATUS");
             AgentStatus s = simAgents.getStatusValue(key);
             // Each agent is sent an address built from its own network number.
             msg.setContent(new Address(s.getNetwork(), 0, 0 , 0, 8).toString());
             msg.addReceiver(s.getAID());
             send(msg);
           }
           currentStatus = WAIT_FOR_PEER_STATUS_REPLY;
           break;
         }
         else
         { //normal peer status reply, just send it.
           Address address = new Address(statusRequests.getCurrentRequest().getContent());
           short[] addressAsShorts = address.getSplittedAddress();
           // The first part of the requested address selects the agent responsible for that
           // subnet.
           String agentName =  SimulationSettingsManager.getSimulationSettingsInstance().getAgentNameForSubnet(addressAsShorts[0]);
           if(agentName != null)
           {
             ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
             msg.setConversationId("PEER_STATUS");
             msg.setContent(address.toString());
             msg.addReceiver(simAgents.getStatusValue(agentName).getAID());
             send(msg);
             currentStatus = WAIT_FOR_PEER_STATUS_REPLY;
           }
           else
           { //no agent found that handles this subnet. -> no peer found for such an IP. -> fire back the result and return!
             gui.log("No Agent found for the requested Peer!\n");
             statusRequests.getCurrentRequest().setPeerStatusReply(null);
             statusReply();
             currentStatus = READY;
           }
         }
         break;
       }
       
       case WAIT_FOR_PEER_STATUS_REPLY:
       { //wait for an PEER_STATUS_REPLY
         MessageTemplate peerStatusReplyTemplate = MessageTemplate.MatchConversationId("PEER_STATUS_REPLY"); //message must match this ID
         ACLMessage peerStatusReply = myAgent.receive(peerStatusReplyTemplate);
         if(peerStatusReply != null)
         {
           
           // Dump replies accumulate into one list across agents. The first reply creates it.
           PeerStatusList peerStatusList = statusRequests.getCurrentRequest().getPeerStatusReply();
           if(peerStatusList == null)
             peerStatusList = new PeerStatusList();
           PeerStatusList p = null;
           try
           { p = (PeerStatusList)peerStatusReply.getContentObject(); } //it does not matter what type of status we get. Somehow we only need the status.
           catch (UnreadableException e) {  e.printStackTrace();  }
           if(statusRequests.getCurrentRequest().isDumpStatusRequest())
           {
             // Unreadable replies still count, so the dump finishes after one reply per agent.
             statusReplies++;
             if(p!=null)
             {
               peerStatusList.addDumpStatusList(p);
               statusRequests.getCurrentRequest().setPeerStatusReply(peerStatusList);
             }
             if(statusReplies == simAgents.size())
             { //all dump replies got through, now create the file and return to ready state.
              statusReplies = 0;
              statusReply(); //create the dump!
              currentStatus = READY;
             }
           }
           else
           {
             // If the content is unreadable, the reply stays as it was, normally null.
             if(p != null)
               statusRequests.getCurrentRequest().setPeerStatusReply(p);
             statusReply();
             currentStatus = READY;
           }
         }
         break;
       }
       
       case RESET: 
       {
         Iterator i = simAgents.keys();
         while(i.hasNext())
         {
           ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
           msg.setConversationId("RESET");
           // Agents are addressed through their stored AIDs. The AIDs are set in setupAgents when
           // each agent reports in.
           AgentStatus s = simAgents.getStatusValue(i.next().toString());
           msg.addReceiver(s.getAID());
           send(msg);
         }
         resetReplies = 0;
         // Every queued request is discarded.
         statusRequests = new StatusRequestList();
         currentStatus = WAIT_FOR_RESET_REPLY;
         break;
       }
       
       case WAIT_FOR_RESET_REPLY:
       {
         MessageTemplate resetReplyTemplate = MessageTemplate.MatchConversationId("RESET_REPLY");
         ACLMessage resetReply = myAgent.receive(resetReplyTemplate);
         if(resetReply != null)
         {
           resetReplies++;
           if(resetReplies == simAgents.size())
           { //all agents have replied. Simulation can be again announced ready
             // After a reset, agents get the agent list again, as they do after the initial setup.
             // The pause stays set.
             broadcastKnownAgents();
             gui.resetDoneCallback();
             resetReplies = 0;
             currentStatus = READY;
           }
         }
         break;
       }
     }
   }
   
   public boolean done()
   {
     return false;
   }
   
  /**
   * Waits for all agents to report in correctly. 
   * @return true when all agents have reported in, false else.
   */
   private boolean setupAgents()
   {
     boolean allAgentsOnline = false;
     // Uses an untemplated receive, so messages that are not PROPAGATE are consumed and dropped
     // during setup.
     ACLMessage rp = myAgent.receive();
     if (rp != null)
     {
       if(rp.getPerformative() == ACLMessage.PROPAGATE)
       {
         AID aid = rp.getSender();
         AgentStatus s = simAgents.getStatusValue(aid.getLocalName());
         if(s!=null)
         {
           s.setAID(aid);
           try
           { s.set((AgentStatus)rp.getContentObject()); }
           catch (UnreadableException e)  {  e.printStackTrace();  }
           // Counts messages, not distinct agents. Senders missing from the configuration are not
           // counted.
           agentsOnline++;
         }
         else
         {
           p("Got a message from an Agent that is not listed in the configuration file!\n");
           p("The agents ID is " + aid + "\n");
         }
         p(agentsOnline+" agent(s) online.\n");
         if(gui != null)
           gui.agentStatusCallback(simAgents);
         // Setup completes only when the count equals the configured number of agents.
         if(agentsOnline == simAgents.size())
           allAgentsOnline=true;
       }
     }
     return allAgentsOnline;
   }
   
  /**
   * Broadcast a list of all agents that are known the the SCA.
   * @return true
   */
   private boolean broadcastKnownAgents()
   {
     Iterator i = simAgents.getAIDs();
     while(i.hasNext())
     {
       try
       {
         ACLMessage msg = new ACLMessage(ACLMessage.REQUEST_WHEN);
         msg.setConversationId("BROADCAST_AGENTS");
           // The whole agent status list is serialized into each message.
           msg.setContentObject(simAgents);
         msg.addReceiver((AID)i.next());
         send(msg);
       }
       catch(IOException e)
       { e.printStackTrace(); }
     }
     return true;
   }
   public int agentsOnline=0;
   public int agentsFinishedTimestep=0;
   public int statusReplies=0;
   private int resetReplies;
   public MessageTemplate mt;
 };
 
 
 
 private int currentStatus;
 private AgentStatusList simAgents;
 private boolean pause;
 private StatusRequestList statusRequests;
 private ISimulationGUI gui;
 private RuntimeSettings runtimeSettings;
 /**
  * Guards the pause flag between callers of setPause and isPause and the behaviour's final-step
  * updates.
  */
 private Object pauseMonitor; //to sync the pause status between pause thread and simulator thread.

}
