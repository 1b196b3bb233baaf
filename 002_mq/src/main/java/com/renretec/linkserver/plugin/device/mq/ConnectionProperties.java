/*
 * Holds the address, port, channel and reply timeout the driver connects with. FORMAT defines the
 * single-record table stored under connectionProperties, with the fields in that order. Each
 * field's default comes from the plug-in's strings.
 */
package com.renretec.linkserver.plugin.device.mq;

import com.renretec.aggregate.common.datatable.FieldFormat;
import com.renretec.aggregate.common.datatable.TableFormat;

/**
 * The value of the connectionProperties variable: where the queue manager listens, the channel to
 * connect on, and how long to wait for its answers.
 */
public class ConnectionProperties
{
  public static final TableFormat FORMAT = new TableFormat();

  static
  {
    FORMAT.addField(FieldFormat.create("<address><S><D=" + Lres.get().getString("address") + ">"));
    FORMAT.addField(FieldFormat.create("<port><I><D=" + Lres.get().getString("port") + ">"));
    FORMAT.addField(FieldFormat.create("<channel><S><D=" + Lres.get().getString("channel") + ">"));
    FORMAT.addField(FieldFormat.create("<timeout><L><D=" + Lres.get().getString("timeout") + ">"));
  }

  private String address;
  private int port;
  private String channel;
  // milliseconds
  private long timeout;

  public String getAddress()
  {
    return address;
  }

  public int getPort()
  {
    return port;
  }

  public String getChannel()
  {
    return channel;
  }

  public long getTimeout()
  {
    return timeout;
  }
}
