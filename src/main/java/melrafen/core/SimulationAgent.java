/*
 * Runs one JADE agent that simulates the peers of its class A subnet and advances them in step
 * with the other simulation agents, under the SCA agent whose name, host and port come from the
 * simulation settings. setup(ClassANetworkSettings) must run before JADE calls setup(), because
 * the peers, the delay tables and this agent's status are all built from those settings. A CLICK
 * from the SCA starts a step: a first barrier gathers inter-agent messages, expired messages are
 * delivered to peers, every peer runs doSim, and new messages are given delays and routed. A
 * second barrier then gathers the messages other agents sent, and TICK_DONE is reported back. The
 * two cyclic behaviours share the messages buffer, messagePointer and the barrier state: the SCA
 * behaviour drives the phases, and the intercommunication behaviour collects messages and counts
 * barriers.
 */
package melrafen.core;

import jade.core.AID;
import jade.core.Agent;
import jade.core.behaviours.CyclicBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;
import jade.lang.acl.UnreadableException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import melrafen.settings.ClassANetworkSettings;
import melrafen.settings.SimulationSettingsManager;
import melrafen.util.Address;
import melrafen.util.PeerList;

public class SimulationAgent extends Agent{
  private static final long serialVersionUID = 3258135738901016629L;
  
  /**
   * Peers simulated here, rebuilt by setupNetwork; looked up by address for delivery and by index
   * range for status queries.
   */
  private PeerList peers;
  /**
   * Fixed pool of pending messages. Slots 0 to messagePointer-1 are live and the slots above them
   * are blank. Slots are overwritten with copy rather than replaced, so removing one copies the
   * last live entry into the freed slot.
   */
  private Message[] messages;
  private int messagePointer;
  private String myName;
  private String myContainerName;
  private ClassANetworkSettings myNetworkProperties;

  /**
   * Sent to the SCA at setup and in reply to AGENT_STATUS, and also stored under this agent's own
   * local name in otherAgents.
   */
  private AgentStatus status;
  /**
   * One entry per agent in the settings, kept current by BROADCAST_AGENTS. Its size is the number
   * of distinct barrier messages needed to clear a barrier, and it supplies the AIDs and class A
   * delays of the other agents.
   */
  private AgentStatusList otherAgents;

  private int delayTimeClassA;
  /**
   * Indexed directly by class B subnet ID, so only IDs 0 to 255 fit.
   */
  private int[] delayTimeClassB;
  /**
   * Indexed as [class B subnet ID][class C subnet ID], each 0 to 255.
   */
  private int[][] delayTimeClassC;
  /**
   * Step number taken from the last CLICK; setupMyStatus sets it back to 0.
   */
  private long currentTimeStep;

  /**
   * Kept in a field so the SCA behaviour can poll isFinished and take its message buffer.
   */
  private AgentIntercomunicationBehaviour myAgentIntercommunicationBehaviour;


  /**
   * Compared with the names in a BROADCAST_AGENTS update, so it must be set before the first
   * update arrives.
   */
  public void setName(String name) { myName = name; }

  /**
   * JADE calls this after the agent starts. setupMyStatus must run before setupOtherAgentsInfo,
   * which copies the status into the shared list, and both need myNetworkProperties from the
   * earlier setup(ClassANetworkSettings) call.
   */
  protected void setup(){
    //register as simulation-agent
    DFAgentDescription template = new DFAgentDescription();
    ServiceDescription sd = new ServiceDescription();
    sd.setType(SimulationSettingsManager.getSimulationSettingsInstance().getSCA().getServiceDescriptionType());
    sd.setName(SimulationSettingsManager.getSimulationSettingsInstance().getSCA().getServiceDescriptionName());
    template.addServices(sd);
    try{
      // A failed registration is only printed, and setup carries on.
      DFService.register(this, template);
    }catch(FIPAException fe) {
      fe.printStackTrace();
    }

    //setup internal datastructures
    setupMessages();
    setupMyStatus();
    setupOtherAgentsInfo();
    
    // register the SCA communication behaviour and the
    // interagent communication behaviour
    addBehaviour(new SCACommunicationBehaviour());
    myAgentIntercommunicationBehaviour = new AgentIntercomunicationBehaviour();
    addBehaviour(myAgentIntercommunicationBehaviour);
    
    
    //report my status to the SCA
    ACLMessage am = new ACLMessage(ACLMessage.PROPAGATE);
    am.addReceiver(getSCAAID());
    try{
      am.setContentObject(status);
    }catch(IOException e) {
      e.printStackTrace();
    }
    send(am);
    
    
    System.out.println("Simulation agent " + this.getAID().getLocalName()+ " is now set up");
  }

  /**
   * Loads every agent's entry from the settings, then overwrites this agent's own entry with the
   * status built by setupMyStatus.
   */
  protected void setupOtherAgentsInfo(){
    //load agent information from settings-file and save it in the internal list datastructures      
    otherAgents = new AgentStatusList();
    otherAgents.initializeFromSettings();
    otherAgents.getStatusValue(getAID().getLocalName()).set(status);
  }

  /**
   * On first use, allocates the buffer at the configured per-agent maximum. On reset, it blanks
   * the existing slots instead by copying an empty Message into each one. In both cases it marks
   * the buffer empty.
   */
  protected void setupMessages() {
    if(messages != null) {
      Message m = new Message();
      for(int i = 0; i < messages.length; i ++) {
        messages[i].copy(m);
      }      
    }
    else {
      messages = new Message [SimulationSettingsManager.getSimulationSettingsInstance().getRuntimeSettings().getMaximumMessagesPerAgent()];
      for(int i = 0; i < messages.length; i ++) {
        messages[i] = new Message();
      }
    }
    messagePointer = 0;        
  }
  

  /**
   * Builds a fresh status (network = own class A subnet ID, state "ready", own class A delay) and
   * restarts the step counter.
   */
  protected void setupMyStatus() {
    currentTimeStep = 0;
    status = new AgentStatus();
    // make my status public
    status.setNetwork(myNetworkProperties.getSubnetID());
    status.setAID(this.getAID());
    status.setStatusValue("state", "ready");
    status.setDelay(myNetworkProperties.getDelay());
  }

  /**
   * Separate from JADE's no-argument setup(). It stores the class A settings and builds the delay
   * tables and peers from them.
   */
  protected void setup(ClassANetworkSettings networkProperties) {    
    myNetworkProperties = networkProperties;
   
    setupNetwork();
  }
  
  /**
   * Fills the delay tables from each class B and class C subnet in the settings, and creates one
   * peer for each configured peer entry. A subnet ID outside 0 to 255 throws
   * ArrayIndexOutOfBoundsException.
   */
  protected void setupNetwork() {
    delayTimeClassA = myNetworkProperties.getDelay();
    delayTimeClassB = new int[256];
    delayTimeClassC = new int[256][256];


    // Empties the old list before it is replaced, as happens on RESET.
    if(peers != null) peers.clear();
    peers = new PeerList();

    for(int i = 0; i < myNetworkProperties.getClassBNetworkCount(); i ++) {
      delayTimeClassB[myNetworkProperties.getClassBNetworkSettingsAt(i).getSubnetID() ] =
        myNetworkProperties.getClassBNetworkSettingsAt(i).getDelay();
      for(int j = 0; j < myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkCount(); j ++) {
        delayTimeClassC
          [myNetworkProperties.getClassBNetworkSettingsAt(i).getSubnetID()]
          [myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getSubnetID()] =
          myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getDelay();
        // Each peer is instantiated from its configured class, given its peer ID, placed at
        // address (class A, class B, class C, host), and then configured with its properties.
        for(int k = 0; k < myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getPeerCount() ; k ++) {
          Peer p = loadPeerFromClassfile(myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getPeerAt(k).getRuntimeClass());
          p.setup(myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getPeerAt(k).getPeerID());
          p.setAddress(
              myNetworkProperties.getSubnetID(), 
              myNetworkProperties.getClassBNetworkSettingsAt(i).getSubnetID(),
              myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getSubnetID(),
              myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getPeerAt(k).getHostID()
          );
          p.configure(myNetworkProperties.getClassBNetworkSettingsAt(i).getClassCNetworkSettingsAt(j).getPeerAt(k).getProperties());
          peers.add(p);
        }
      }
    }
  }

  /**
   * Builds a new AID on each call, with the full name name@host:port/JADE taken from the settings
   * rather than a local name.
   */
  protected AID getSCAAID() {
    AID aid = new AID();
    String aidName = 
      SimulationSettingsManager.getSimulationSettingsInstance().getSCA().getName() +
      "@" + 
      SimulationSettingsManager.getSimulationSettingsInstance().getSCA().getHost() + 
      ":" + 
      SimulationSettingsManager.getSimulationSettingsInstance().getSCA().getPort() +
      "/JADE";
    aid.setName(aidName);
    return aid;
  }

  /**
   * Only logs the shutdown.
   */
  protected void takeDown() {
    System.out.println("Taking down agent " + getAID().getName() + ".");
  }

  /**
   * Uses the system class loader and the class's no-argument constructor. It returns null if the
   * class cannot be found, instantiated or accessed. A class that is not a Peer throws
   * ClassCastException.
   */
  public Peer loadPeerFromClassfile(String className) {
     ClassLoader cl = ClassLoader.getSystemClassLoader();
     Class c;
     Peer p = null;
     try {
       c = cl.loadClass(className);
       p = (Peer) c.newInstance();
     } catch( ClassNotFoundException e ) {
       e.printStackTrace();
     } catch( InstantiationException e ) {
       e.printStackTrace();
     } catch( IllegalAccessException e ) {
       e.printStackTrace();
     }
     return p;
   }


   //---------------------------------------------------------------------------
   // ----- Implementation of the communication behaviours of this agent ------
   //---------------------------------------------------------------------------
     
   private class AgentIntercomunicationBehaviour  extends CyclicBehaviour {
     private static final long serialVersionUID = 3833749867351849009L;

     // local buffer for received messages
     private Vector incomingMessages;

     // counter for received barrier messages
     private int counter;

     // indicates wether this behaviour shall wait for messages
     private boolean finished;

     // remember which AIDs had sent me barrier-messages
     private AID[] aids;
     private int aidCounter;

     // constructor: initiates the internal datastructures
     public AgentIntercomunicationBehaviour() {
       // finished starts true, so the behaviour idles until enterBarrier is called.
       incomingMessages = new Vector();
       finished = true;
       counter = 0;
       // Holds the senders counted in the current barrier, at most 256 of them.
       aids = new AID[256];
       for(int i = 0; i < 256; i ++) aids[i] = null;
       aidCounter = 0;
     }

     /**
      * Hands over the buffered messages, starting a new buffer, and marks the behaviour idle with
      * the barrier count at zero.
      */
     public Vector getAndClearMessageBuffer() {
       Vector tmp = incomingMessages;
       incomingMessages = new Vector();
       finished = true;
       counter = 0;
       return tmp;
     }

     public void action() {

       // While idle, block() suspends the behaviour until any new message arrives, so messages
       // wait in the agent's queue.
       if(finished) {
         block();
         return;
       }

       // wait for the next message; a barrier from an agent already counted in this barrier
       // belongs to the next one and stays in the queue
       MessageTemplate mt =  MessageTemplate.MatchPerformative(ACLMessage.REQUEST);
       // One exclusion is added per sender already counted. For example, after barriers from
       // agents X and Y, only REQUESTs that are not a BARRIER_SYNC from X or from Y match.
       for(int i = 0; i < aidCounter; i ++)
         mt = MessageTemplate.and(mt, MessageTemplate.not(MessageTemplate.and(
             MessageTemplate.MatchConversationId("BARRIER_SYNC"), MessageTemplate.MatchSender(aids[i]))));
       ACLMessage msg = myAgent.receive(mt);

       if(msg != null) {
         if(msg.getConversationId().compareTo("BARRIER_SYNC")==0) {
           boolean doubleAID = false;
           for(int i = 0; i < aidCounter; i ++) {
             // A sender already recorded in aids is logged and not counted again.
             if(msg.getSender().compareTo(aids[i]) == 0) {
               // this agent already sent a barrier, I dont need to process this
               System.out.println(System.currentTimeMillis() + SimulationAgent.this.getAID().getLocalName() + "got duplicate message: " + msg.getSender().getName());
               doubleAID = true;
             }
           }
           if(!doubleAID) {
             aids[aidCounter] = msg.getSender();
             aidCounter++;
             // proceed in the barrier-countdown!
             counter ++;
             // Example: with three entries in otherAgents, the third distinct barrier clears it,
             // and counter and aidCounter go back to 0.
             if(counter == otherAgents.size()) {
               // this barrier is cleared, all messages arrived
               counter = 0;
               aidCounter = 0;
               finished = true;
             }
             else {
               // wait more!
               finished = false;
             }
           }
         }
         else {
           // new normal message!
           try{
             // Unreadable content is printed and the message is dropped.
             Message m = (Message) msg.getContentObject();

             // if message arrives at the simulation agent
             // add local computation delay
             m.setDelayTime(m.getDelayTime() + getLocalDelay(m));

             // mark this message as staying in this simulation agent
             m.leavesSimulationAgent(false);
             
             // Messages stay here until the SCA behaviour takes them with
             // getAndClearMessageBuffer.
             incomingMessages.add(m);
           }catch(UnreadableException e) {
             e.printStackTrace();
           }
         }
       }
     }
     
     /**
      * The SCA behaviour polls this to see whether the current barrier has cleared.
      */
     public boolean isFinished() { return finished; }

     /**
      * Starts counting a barrier by letting action receive again.
      */
     public void enterBarrier() { finished = false;  }

     /**
      * Sets finished to false as well, so action goes on collecting messages after the buffer has
      * been taken.
      */
     public void finishedBarrier() { finished = false; }
    
     /**
      * Throws the buffered messages away and leaves the behaviour idle.
      */
     public void reset() {
       getAndClearMessageBuffer();
     }
   }
   
   /**
    * Works as a three-state machine. While idle, it waits for SCA commands. With barrier1 set, it
    * waits for the first barrier and then runs the step. With barrier2 set, it waits for the
    * second barrier and then reports TICK_DONE.
    */
   private class SCACommunicationBehaviour extends CyclicBehaviour {
     private static final long serialVersionUID = 3258416118711726643L;
     
     private boolean barrier1 = false;
     private boolean barrier2 = false;

     public SCACommunicationBehaviour() {
     }

     public void action() {
       // While the barrier is open, it returns without calling block(), so JADE calls action again
       // until isFinished turns true.
       if(barrier1) {
         if(myAgentIntercommunicationBehaviour.isFinished()) {
           //------------- push all incoming  messages into queue ------------//          
           Vector incomingMessages = myAgentIntercommunicationBehaviour.getAndClearMessageBuffer();
           for(int i = 0; i < incomingMessages.size(); i ++) {
             // Once the buffer is full, the rest of the taken messages are lost, since their
             // vector has already been handed over.
             if(messagePointer == messages.length) {
               System.out.println("Simulation Agent: Attention! Message buffer full, cannot process any more messages!");
               System.out.flush();
               break;
             }
             messages[messagePointer].copy((Message) incomingMessages.get(i));
             messagePointer ++;
           }
           
           
           // ------------- process messages ------------//
           barrier1 = false;
           // Receiving starts again, so messages that arrive during this phase are buffered for
           // the barrier2 merge.
           myAgentIntercommunicationBehaviour.finishedBarrier();

           // deliver messages whose delay has expired to their recipients
           int ii;
           // Each live message loses one unit of delay and is removed when it reaches 0. Example:
           // with messagePointer 3, if slot 0 expires, slot 2 is copied into slot 0 and
           // messagePointer becomes 2. ii drops to -1 and then back to 0, so the moved message is
           // checked and decremented once.
           for(ii = 0; ii < messagePointer; ii ++) {
             messages[ii].decreaseDelayTime();
             if(messages[ii].getDelayTime() == 0) {
               Peer p = peers.getByAddress(messages[ii].getRecipient());
               if(p != null && p.isOnline()) {
                 // The peer gets its own copy, because this slot is overwritten right after.
                 p.getIncomingQueue().addMessage(new Message(messages[ii]));
                 messages[ii].copy(messages[messagePointer-1]);
                 messages[messagePointer-1].reset();
                 messagePointer --;
               }
               else { 
                 // if this was the last message in the queue,
                 // it does not need to be here... :)
                 // --> messagePointer --
                 // if this was not the last message:
                 // move the last message from the
                 // messages array to this one.
                 messages[ii].copy(messages[messagePointer-1]);
                 messages[messagePointer-1].reset();
                 messagePointer --;
               }
               // the last message now stands at ii and is looked at next
               ii --;
             }
           }
           // Peers run after delivery, so messages due this step are already in their incoming
           // queues. New messages join the buffer only after the countdown, so a delay of 1 is
           // delivered on the next step.
           for(int i = 0; i < peers.size(); i ++) {
             Peer p = peers.get(i);
             p.doSim(currentTimeStep);
             if(p.isOnline()) {
               MessageQueue mq = p.getOutgoingQueue();
               Iterator pi = mq.iterator();
               while(pi.hasNext()) {
                 Message m = (Message) pi.next();
                 // When the buffer is full, this peer's remaining outgoing messages are discarded
                 // by the clear below. Later peers stop at their first message for the same
                 // reason.
                 if(messagePointer == messages.length) {
                   System.out.println("Simulation Agent: Attention! Message buffer full, cannot process any more messages!");
                   break;
                 }
                 // A recipient whose class A subnet resolves to no AID is logged and dropped.
                 if(getAIDforAddress(m.getRecipient()) != null) {
                   // getDelay sets the delay and the leaving flag on the peer's message, which is
                   // then copied into the slot.
                   messages[messagePointer].copy(getDelay(m));
                   messagePointer ++;
                 }
                 else {
                   System.out.println("Message from " + m.getSender().toString() + " NOT delivered! Recipient is " + m.getRecipient().toString());
                 }
               }
               p.getOutgoingQueue().clear();
             }
           }
           
           // After getting all the msgs from myself, 
           // let the other agents do the same...
           for (ii = 0; ii < messagePointer; ii ++) {
             // Only messages bound for another class A subnet are sent, and they go out before the
             // barrier below. They are removed from the buffer in the same way as in the delivery
             // loop.
             if(messages[ii].isMessageLeavingSimAgent()) {
               ACLMessage am = new ACLMessage(ACLMessage.REQUEST);
               am.addReceiver(getAIDforAddress(messages[ii].getRecipient()));
               try{
                 am.setContentObject(messages[ii]);
                 am.setConversationId("MESSAGE_TRANSFER");
                 myAgent.send(am);
               }catch(IOException e) {
                 e.printStackTrace();
               }
               messages[ii].copy(messages[messagePointer-1]);
               messages[messagePointer-1].reset();
               messagePointer --;
               ii --;
             }
           }
           
           // synchronize agents: this control message marks the barrier
           ACLMessage flushMessage = new ACLMessage(ACLMessage.REQUEST);
           flushMessage.setConversationId("BARRIER_SYNC");
           flushMessage.setContent("BARRIER");
           int countIDs = 0;

           Iterator ids = otherAgents.getAIDs();
           while(ids.hasNext()) {
             AID aid = (AID) ids.next();
             flushMessage.addReceiver(aid);
             countIDs ++;
           }
           try{
             myAgent.send(flushMessage);
           }catch(Exception e){e.printStackTrace();}

           myAgentIntercommunicationBehaviour.enterBarrier();
           barrier2 = true;

          }
          return;
        }
        if(barrier2) {
          if(myAgentIntercommunicationBehaviour.isFinished()) {
            System.out.println(" -- Taking messages --");
            Vector incomingMessages = myAgentIntercommunicationBehaviour.getAndClearMessageBuffer();
            // Messages that arrived since the first barrier are merged in with their local delay
            // already added; they are counted down in the next step.
            for(int i = 0; i < incomingMessages.size(); i ++) {
              if(messagePointer == messages.length) {
                System.out.println("Simulation Agent: Attention! Message buffer full, cannot process any more messages!");
                break;
              }
              messages[messagePointer].copy((Message) incomingMessages.get(i));
              messagePointer ++;
            }

            System.out.println(" -- Reporting back --");

            myAgentIntercommunicationBehaviour.finishedBarrier();

            // this SimulationAgent is now done with all calculation
            barrier2 = false;

            // TICK_DONE ends this agent's step, and the behaviour is idle again until the next
            // CLICK.
            ACLMessage finishedMessage = new ACLMessage(ACLMessage.INFORM);
            finishedMessage.addReceiver(getSCAAID());
            finishedMessage.setContent("TICK_DONE");
            myAgent.send(finishedMessage);
            System.out.println("-------- End of simulation Step ----- ");
          }
          return;
        }

       // Only messages from the SCA's AID are taken here, and only while both barrier flags are
       // false.
       MessageTemplate mt = MessageTemplate.MatchSender(getSCAAID());
       ACLMessage msg = myAgent.receive(mt);
       if(msg!=null) {
         // The reply goes back to the SCA as INFORM; only some commands send it.
         ACLMessage reply = msg.createReply();
         reply.setPerformative(ACLMessage.INFORM);

         // first type: process broadcasted data, like agent-statuic 
         // and agent-network properties
         if(msg.getConversationId().compareTo("BROADCAST_AGENTS") ==0) {
           try {
             // No reply is sent for a broadcast.
             AgentStatusList l = (AgentStatusList) msg.getContentObject();
             updateOtherAgentsInfo(l);
           }
           catch(UnreadableException e) {
             e.printStackTrace();
           }
         }
         else if(msg.getConversationId().compareTo("CLICK") == 0) {
           // Save the current timestep 
           currentTimeStep = Long.parseLong(msg.getContent());

           System.out.println("-------- Start of simulation Step " + currentTimeStep + " ----- ");
           
           // now send all messages out that are still in the messages array

           for (int i = 0; i < messagePointer; i ++) {
             // Buffered messages still marked as leaving are sent and removed, using the same
             // last-into-slot removal.
             if(messages[i].isMessageLeavingSimAgent()) {
               ACLMessage am = new ACLMessage(ACLMessage.REQUEST);
               am.addReceiver(getAIDforAddress(messages[i].getRecipient()));
               try{
                 am.setContentObject(messages[i]);
                 am.setConversationId("MESSAGE_TRANSFER");
                 myAgent.send(am);
               }catch(IOException e) {
                 e.printStackTrace();
               }
               messages[i].copy(messages[messagePointer-1]);
               messages[messagePointer-1].reset();
               messagePointer --;
               i --;
             }
           }
           
           // The first barrier of the step. barrier1 makes later calls wait for it before running
           // the step.
           ACLMessage flushMessage = new ACLMessage(ACLMessage.REQUEST);
           flushMessage.setContent("BARRIER");
           flushMessage.setConversationId("BARRIER_SYNC");

           int countIDs = 0;

           Iterator ids = otherAgents.getAIDs();
           while(ids.hasNext()) {
             AID aid = (AID) ids.next();
             flushMessage.addReceiver(aid);
             countIDs ++;
           }
           try{
             myAgent.send(flushMessage);
           }catch(Exception e){e.printStackTrace();}
           myAgentIntercommunicationBehaviour.enterBarrier();
           barrier1 = true;
         }
//---------------------------------------------------------
//------------------------- Commands from SCA  ------------
//---------------------------------------------------------
// there is a small protocol for communication between SCA 
// and SimulationAgent:
//  - every message begins with a conversation id
//  - depending on this id, either all status-information 
//    or the status of the sedning agent is transferred back
//---------------------------------------------------------
         else if(msg.getConversationId().compareTo("AGENT_STATUS") == 0) {
           reply.setConversationId("AGENT_STATUS_REPLY");
           try {
             reply.setContentObject(status);
             myAgent.send(reply);
           }catch(IOException e) {
             e.printStackTrace();
           }
         }
         else if(msg.getConversationId().compareTo("PEER_STATUS") == 0) {
           PeerStatusList statusList = new PeerStatusList();
           Peer p;

           reply.setConversationId("PEER_STATUS_REPLY");
           try{
             // The content names an address range. Peers from the highest matching index down to
             // the lowest are added to the list. Any exception is printed, and the reply is still
             // sent with whatever was collected, even if that is nothing.
             Address range = new Address(msg.getContent());
             int lowest = peers.getLowestIndexFor(range);
             int highest = peers.getHighestIndexFor(range);
             for (int index = highest; index >= lowest; index --) {
               p = peers.get(index);
               statusList.setStatusValue(p.getAddress(),p.getStatus());
             }
           }catch(Exception peerNotFound) {
             peerNotFound.printStackTrace();
           }
           try {
             reply.setContentObject(statusList);
             myAgent.send(reply);
           }catch(IOException e) {
             e.printStackTrace();
           }
         }
         else if (msg.getConversationId().compareTo("DUMP_PEER_STATUS") == 0) {
           PeerStatusList statusList = new PeerStatusList();
           Peer p;

           reply.setConversationId("PEER_STATUS_REPLY");
           try {
             Address range = new Address(msg.getContent());
             int lowest = peers.getLowestIndexFor(range);
             int highest = peers.getHighestIndexFor(range);
             for(int index = highest; index >= lowest; index --) {
               p = peers.get(index);
               statusList.setDumpStatusValue(p.getAddress(), p.getDumpStatus());
             }
           }catch(Exception peerNotFound) {
             peerNotFound.printStackTrace();
           }
           try {
             reply.setContentObject(statusList);
             myAgent.send(reply);
           }catch(IOException e) {
             e.printStackTrace();
           }
         }
         else if (msg.getConversationId().equals("RESET")) {
           // Reset the complete container
           
           // First, delete all messages from the intercommbehaviour, in case they are
           // from the last run. Then, reinitialize all the internal datastructures
           myAgentIntercommunicationBehaviour.reset();
           // Only reachable while both barrier flags are false. setupMyStatus must precede
           // setupOtherAgentsInfo, and setupNetwork replaces every peer with a new instance.
           setupMessages();
           setupMyStatus();
           setupNetwork();
           setupOtherAgentsInfo();
           
           System.out.println("Reset done");
           
           // Reply to the SCA that we agree to do the reset
           reply.setConversationId("RESET_REPLY");
           myAgent.send(reply);
         }
         else if (msg.getConversationId().equals("EXIT")) {
           // Take down the simulation agent
           myAgent.doDelete();
         }
       }
       else {
         // Sleeps until the next message arrives, since no phase is pending.
         block();
       }
     }
   }
   
   //---------------------------------------------------------------------------
   // -----------------Utility methods to support the SCA client ----------------
   //---------------------------------------------------------------------------

   // computes the network delay of the message from the sender and recipient
   // addresses and marks whether the message leaves this simulation agent
   protected Message getDelay(Message m) {
     // The delay is 1 plus each hop that differs. Example: sender 1.2.3.x to recipient 1.2.4.y
     // gives dca1 = dca2 = dcb1 = 0 and dcc1 = delayTimeClassC[2][3]. If that is 5, the delay is
     // 6.
     int dcc1 = 0;
     int dcb1 = 0;
     int dca2 = 0, dca1 = 0;
     short[] ad1 = m.getSender().getSplittedAddress();
     short[] ad2 = m.getRecipient().getSplittedAddress();
    
     if(ad1[0] == ad2[0]) {
       dca1 = 0;
       dca2 = 0;
       // message will not leave this simulation agent
       m.leavesSimulationAgent(false);
     }
     else {
       dca1 = delayTimeClassA;
       // The recipient agent's own class A delay, found through the agent named for the
       // recipient's class A subnet.
       dca2 = otherAgents.getStatusValue(getAgentNameForSubnet(ad2[0])).getDelay();
       // message will leave this simulation agent
       m.leavesSimulationAgent(true);
     }
     if(ad1[0] == ad2[0] && ad1[1] == ad2[1]) {
       dcb1 = 0;
     }
     else {
       // The class B and class C lookups use the sender's subnet IDs, which index this agent's
       // tables because the sender is local.
       dcb1 = delayTimeClassB[ad1[1]];
     }
     
     if(ad1[0] == ad2[0] && ad1[1] == ad2[1] && ad1[2] == ad2[2]) {
       dcc1 = 0;
     }
     else {
       dcc1 = delayTimeClassC[ad1[1]][ad1[2]];
     }
     m.setDelayTime(1 + dca1 + dca2 + dcb1 + dcc1);

     return m;
   }
      
   /**
    * Adds the recipient's class B and class C delays. Example: a recipient at a.2.4.y with
    * delayTimeClassB[2] = 3 and delayTimeClassC[2][4] = 2 gives 5.
    */
   protected int getLocalDelay(Message m) {
     short[] ad2 = m.getRecipient().getSplittedAddress();
     int dcb1 = delayTimeClassB[ad2[1]];
     int dcc1 = delayTimeClassC[ad2[1]][ad2[2]];
     return dcb1 + dcc1;
   }

   /**
    * Copies each broadcast status into the matching local object in place, but leaves this agent's
    * own entry alone.
    */
   public void updateOtherAgentsInfo(AgentStatusList l) {
     Iterator i = l.keys();
     while(i.hasNext()) {
       String currentName = (String) i.next();
       if(currentName.compareTo(myName) == 0) continue;       
       AgentStatus localStatus = otherAgents.getStatusValue(currentName);
       localStatus.set(l.getStatusValue(currentName));
     }
   }

   /**
    * Only the class A part of the address chooses the agent.
    */
   public AID getAIDforAddress(Address a) {
     short s[] = a.getSplittedAddress();
     return getAIDforSubnet(s[0]);
   }
   
   public AID getAIDforSubnet(short s) {
     return otherAgents.getStatusValue(
         SimulationSettingsManager.getSimulationSettingsInstance().getAgentNameForSubnet(s)).getAID(); 
   }

   
   public String getAgentNameForAddress(Address a) {
     short s[] = a.getSplittedAddress();
     return getAgentNameForSubnet(s[0]);
   }

   public String getAgentNameForSubnet(short s) {
     return SimulationSettingsManager.getSimulationSettingsInstance().getAgentNameForSubnet(s);
   }

   /**
    * Looks up a local peer by its class B, class C and host parts, using this agent's own class A
    * subnet; returns null if no peer is at that address.
    */
   public PeerStatus getPeerStatus(int b, int c, int d) {
     Peer p = peers.getByAddress(new Address(myNetworkProperties.getSubnetID(), b, c, d));
     return p != null ? p.getStatus() : null;
   }

   public String getContainerName() { return myContainerName; }
   public void setContainerName(String n) { myContainerName = n; }
}
