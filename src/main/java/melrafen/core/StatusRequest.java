package melrafen.core;

import melrafen.util.Address;

/**
 * A request is one of three kinds: a peer status request for an address, a dump request (a peer
 * request with the dump flag), or an agent status request.
 */
public class StatusRequest
{
  private boolean peerStatusRequest;
  private boolean agentStatusRequest;
  private boolean dumpStatusRequest;
  
  private String content;
  
  private PeerStatusList peerStatusReply;
  private AgentStatusList agentStatusReply;
 
  public StatusRequest(Address address)
  {
    peerStatusRequest = true;
    agentStatusRequest = false;
    dumpStatusRequest = false;
    // The address is stored as text. The SCA parses it back into an Address when sending.
    this.content = address.toString();
  }
  
  /**
   * This is always a peer request. With false, it is a non-dump peer request with empty content.
   */
  public StatusRequest(boolean isDumpStatusRequest)
  {
    this.peerStatusRequest = true;
    this.agentStatusRequest = false;
    this.dumpStatusRequest = isDumpStatusRequest;
    this.content = "";
  }
  
  public StatusRequest()
  { // constructor for an agent status request. No flags need to be set or parameters to be passed, cause there is absolutely no data to be send to the agent for a status reply.
    this.peerStatusRequest =false;
    this.agentStatusRequest = true;
    dumpStatusRequest = false;
    content = "";
  }
  
  /**
   * @return the agentStatusRequest
   */
  public boolean isAgentStatusRequest()
  {
    return agentStatusRequest;
  }
  /**
   * @return the dumpStatusRequest
   */
  public boolean isDumpStatusRequest()
  {
    return dumpStatusRequest;
  }
  /**
   * @return the peerStatusRequest
   */
  public boolean isPeerStatusRequest()
  {
    return peerStatusRequest;
  }
  
  public AgentStatusList getAgentStatusReply()
  {
    return agentStatusReply;
  }
  
  public void setAgentStatusReply(AgentStatusList agentReply)
  {
    this.agentStatusReply = agentReply;
  }

  public String getContent()
  {
    return content;
  }

  public PeerStatusList getPeerStatusReply()
  {
    return peerStatusReply;
  }

  public void setPeerStatusReply(PeerStatusList peerReply)
  {
    this.peerStatusReply = peerReply;
  }
}
