/*
 * Holds two runtime limits, a message size and a maximum message count per agent, built from a
 * JDOM element named RuntimeSettings and written back as XML text. readFromElement starts from the
 * defaults and reads each child. In strict mode, a missing or out-of-range value prints a message
 * and returns null. In config mode, it takes the default or clamps to the allowed bound.
 */
package melrafen.settings;

import java.io.PrintStream;

import org.jdom.Element;

public class RuntimeSettings {

  public static String MESSAGE_SIZE = "MessageSize";
  public static String MAXIMUM_MESSAGES_PER_AGENT = "MaximumMessagesPerAgent";

  /**
   * 1024*1024 = 1048576, the upper bound for the message size.
   */
  public static int MAXIMUM_CONFIGURABLE_MESSAGE_SIZE = 1024*1024;
  public static int DEFAULT_CONFIGURABLE_MESSAGE_SIZE = 1024;
  public static int MINIMUM_CONFIGURABLE_MESSAGE_SIZE = 64;
  public static int DEFAULT_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT = 1000;
  public static int MINIMUM_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT = 1;

  private int messageSize;
  private int maximumMessagesPerAgent;

  /**
   * No range check here; the values are kept as given.
   */
  public RuntimeSettings(int messageSize, int amountofmessagesperagent) {
    this.messageSize = messageSize;
    this.maximumMessagesPerAgent = amountofmessagesperagent;
  }

  public RuntimeSettings() {
    this.messageSize = DEFAULT_CONFIGURABLE_MESSAGE_SIZE;
    this.maximumMessagesPerAgent = DEFAULT_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT;
  }

  public static RuntimeSettings readFromElement
      (Element e, boolean configMode)
  {
    RuntimeSettings r = new RuntimeSettings();
    // A missing or wrongly named root gives null in strict mode and the defaults, 1024 and 1000,
    // in config mode.
    if(e == null || !"RuntimeSettings".equals(e.getName())) {
      if(configMode == false) {
        System.out.println("RuntimeSettings: Cannot find key RuntimeSettings");
        return null;
      } else {
        return r;
      }
    }
    // messageSize
    Element eMessageSize = e.getChild(MESSAGE_SIZE);
    if(eMessageSize == null) {
      // This message is printed in both modes; only strict mode then gives up.
      System.out.println("RuntimeSettings: Cannot find key "+MESSAGE_SIZE);
      if(configMode == false) {
        return null;
      } else {
        r.messageSize = DEFAULT_CONFIGURABLE_MESSAGE_SIZE;
      }
    } else {
      r.messageSize = Integer.parseInt(eMessageSize.getText());
      // Allowed range is 64..1048576; config mode clamps, so 10 becomes 64 and 2000000 becomes
      // 1048576.
      if(r.messageSize < MINIMUM_CONFIGURABLE_MESSAGE_SIZE
        || r.messageSize > MAXIMUM_CONFIGURABLE_MESSAGE_SIZE)
      {
        if(configMode == false) {
          System.out.println("RuntimeSettings: Invalid Value ("+eMessageSize.getText()
            +") for element "+MESSAGE_SIZE);
          return null;
        }
        else {
          if(r.messageSize < MINIMUM_CONFIGURABLE_MESSAGE_SIZE)
            r.messageSize = MINIMUM_CONFIGURABLE_MESSAGE_SIZE;
          else if(r.messageSize > MAXIMUM_CONFIGURABLE_MESSAGE_SIZE)
            r.messageSize = MAXIMUM_CONFIGURABLE_MESSAGE_SIZE;
        }
      }
    }
    // amountofmessagesperagent
    Element eMaximumMessagesPerAgent = e.getChild(MAXIMUM_MESSAGES_PER_AGENT);
    if(eMaximumMessagesPerAgent == null) {
      System.out.println("RuntimeSettings: Cannot find key "+MAXIMUM_MESSAGES_PER_AGENT);
      if(configMode == false) {
        return null;
      } else {
        r.maximumMessagesPerAgent = DEFAULT_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT;
      }
    } else {
      r.maximumMessagesPerAgent = Integer.parseInt(eMaximumMessagesPerAgent.getText());
      // Only a lower bound applies to this count; config mode turns 0 or -5 into 1, and large
      // values pass unchanged.
      if(r.maximumMessagesPerAgent < MINIMUM_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT)
      {
        if(configMode == false) {
          System.out.println("RuntimeSettings: Invalid Value ("+eMaximumMessagesPerAgent.getText()
            +") for element "+MAXIMUM_MESSAGES_PER_AGENT);
          return null;
        }
        else {
          if(r.maximumMessagesPerAgent < MINIMUM_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT)
            r.maximumMessagesPerAgent = MINIMUM_CONFIGURABLE_AMOUNT_OF_MESSAGES_PER_AGENT;
        }
      }

    }
    return r;
  }

  public int getMessageSize() { return messageSize; }

  public int getMaximumMessagesPerAgent() { return maximumMessagesPerAgent; }

  /**
   * Writes only the inner elements, under the names readFromElement reads; the caller writes the
   * enclosing tag.
   */
  public void write(PrintStream out, String indent) {
    out.println(indent+"<"+MESSAGE_SIZE+">"+messageSize+"</"+MESSAGE_SIZE+">");
    out.println(indent+"<"+MAXIMUM_MESSAGES_PER_AGENT+">"+maximumMessagesPerAgent+"</"+MAXIMUM_MESSAGES_PER_AGENT+">");
  }

}
