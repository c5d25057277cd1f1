package melrafen.core;

import java.io.Serializable;

import melrafen.util.Address;

/**
 * A message from one simulated peer to another. The delay time counts the simulation steps the
 * message still travels; the leaving flag tells whether it goes to another simulation agent.
 */
public class Message implements Serializable {
  private static final long serialVersionUID = 1L;

  private Address sender;
  private Address recipient;
  private String content;
  private int delayTime;
  private boolean leaving;

  public Message() {
    reset();
  }

  public Message(Address sender, Address recipient, String content) {
    this.sender = sender;
    this.recipient = recipient;
    this.content = content;
    // A new message has no delay and stays within its simulation agent until it is marked as
    // leaving.
    delayTime = 0;
    leaving = false;
  }

  public Message(Message m) {
    copy(m);
  }

  /** Takes over all values of m. */
  public void copy(Message m) {
    // Only references are copied, so both messages share the sender, recipient and content
    // objects.
    sender = m.sender;
    recipient = m.recipient;
    content = m.content;
    delayTime = m.delayTime;
    leaving = m.leaving;
  }

  public void reset() {
    sender = null;
    recipient = null;
    content = null;
    delayTime = 0;
    leaving = false;
  }

  public int getDelayTime() { return delayTime; }

  public void setDelayTime(int delayTime) { this.delayTime = delayTime; }

  /**
   * There is no floor: calling this at 0 gives -1.
   */
  public void decreaseDelayTime() { delayTime --; }

  public Address getSender() { return sender; }

  public Address getRecipient() { return recipient; }

  public String getContent() { return content; }

  public void leavesSimulationAgent(boolean leaving) { this.leaving = leaving; }

  public boolean isMessageLeavingSimAgent() { return leaving; }
}
