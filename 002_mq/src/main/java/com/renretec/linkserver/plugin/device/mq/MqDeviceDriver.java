/*
 * Polls an IBM MQ queue manager over PCF and presents queue, channel and listener status as three
 * table variables of a device. setupDeviceContext registers the connectionProperties variable, and
 * connect reads it to build the PCF agent. readVariableDefinitions offers the three fixed
 * definitions, and readVariableValue picks a reader by variable name; each reader sends one status
 * inquiry covering all objects and turns every response into one record. connect must succeed
 * before any read, since every reader uses the agent it creates. Reason codes that signal a lost
 * link drop the agent and raise DisconnectionException, other failures raise DeviceException, and
 * disconnect closes the agent.
 */
package com.renretec.linkserver.plugin.device.mq;

import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.renretec.aggregate.common.Cres;
import com.renretec.aggregate.common.context.ContextException;
import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.FieldFormat;
import com.renretec.aggregate.common.datatable.TableFormat;
import com.renretec.aggregate.common.datatable.field.LongFieldFormat;
import com.renretec.aggregate.common.device.AbstractDeviceDriver;
import com.renretec.aggregate.common.device.DeviceContext;
import com.renretec.aggregate.common.device.DeviceException;
import com.renretec.aggregate.common.device.DisconnectionException;
import com.renretec.aggregate.common.security.ServerPermissionChecker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class MqDeviceDriver extends AbstractDeviceDriver
{  
  public static final String LOG = "ag.device.mq";
  
  public static final String DEVICE_TYPE = "mq";
  
  private static final String V_QUEUES = "queues";
  private static final String V_CHANNELS = "channels";
  private static final String V_LISTENERS = "listeners";
  
  private static final TableFormat VFT_QUEUES = new TableFormat();
  private static final TableFormat VFT_CHANNELS = new TableFormat();
  private static final TableFormat VFT_LISTENERS = new TableFormat();
  
  private static final VariableDefinition VD_QUEUES;
  private static final VariableDefinition VD_CHANNELS;
  private static final VariableDefinition VD_LISTENERS;

  /**
   * One PCF agent per driver instance, created by connect and shared by all three readers;
   * readVariableValue sets it to null when the link is lost, and disconnect closes it only when it
   * is non-null.
   */
  private PCFMessageAgent agent;
  
  /**
   * Builds the three table formats once per class load. Each reader adds record values in order
   * without field names, so the field order here must match the order of addValue calls in
   * readQueues, readChannels and readListeners.
   */
  static 
  {
    VFT_QUEUES.addField(FieldFormat.create("<name><S><D=" + Cres.get().getString("name") + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<depth><I><D=" + Lres.get().getString("depth") + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<lastGet><D><F=N><D=" + Lres.get().getString("lastGet") + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<lastPut><D><F=N><D=" + Lres.get().getString("lastPut") + ">"));
    // maxAge and both average ages are long period fields; in the queue format, the fields flagged
    // F=N are exactly the ones readQueues can fill with null.
    VFT_QUEUES.addField(FieldFormat.create("<maxAge><L><F=N><D=" + Lres.get().getString("maxAge") + "><E=" + "period" + "><O=" + LongFieldFormat.encodePeriodEditorOptions(1, 4) + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<averageAgeShortTerm><L><F=N><D=" + Lres.get().getString("averageAgeShortTerm") + "><E=" + "period" + "><O=" + LongFieldFormat.encodePeriodEditorOptions(1, 4) + ">"));    
    VFT_QUEUES.addField(FieldFormat.create("<averageAgeLongTerm><L><F=N><D=" + Lres.get().getString("averageAgeLongTerm") + "><E=" + "period" + "><O=" + LongFieldFormat.encodePeriodEditorOptions(1, 4) + ">"));    
    VFT_QUEUES.addField(FieldFormat.create("<openInputCount><I><D=" + Lres.get().getString("openInputCount") + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<openOutputCount><I><D=" + Lres.get().getString("openOutputCount") + ">"));
    VFT_QUEUES.addField(FieldFormat.create("<uncommittedMessages><I><D=" + Lres.get().getString("uncommittedMessages") + ">"));
    
    VFT_CHANNELS.addField(FieldFormat.create("<name><S><D=" + Cres.get().getString("name") + ">"));
    FieldFormat ff = FieldFormat.create("<type><I><D=" + Cres.get().getString("type") + ">");
    // Selection values map the integer the queue manager returns to a display label; the codes
    // need not be added in numeric order.
    ff.addSelectionValue(1, "Sender");
    ff.addSelectionValue(2, "Server");
    ff.addSelectionValue(3, "Receiver");
    ff.addSelectionValue(4, "Requester");
    ff.addSelectionValue(7, "Server Connection");
    ff.addSelectionValue(6, "Client Connection");
    ff.addSelectionValue(8, "Cluster Receiver");
    ff.addSelectionValue(9, "Cluster Sender");
    VFT_CHANNELS.addField(ff);
    ff = FieldFormat.create("<status><I><D=" + Cres.get().getString("status") + ">");
    ff.addSelectionValue(1, "Binding");
    ff.addSelectionValue(2, "Starting");
    ff.addSelectionValue(3, "Running");
    ff.addSelectionValue(8, "Paused");
    ff.addSelectionValue(4, "Stopping");
    ff.addSelectionValue(5, "Retrying");
    ff.addSelectionValue(6, "Stopped");
    ff.addSelectionValue(7, "Requesting");
    ff.addSelectionValue(13, "Initializing");
    ff.addSelectionValue(9, "Disconnected");
    ff.addSelectionValue(0, "Inactive");
    VFT_CHANNELS.addField(ff);
    VFT_CHANNELS.addField(FieldFormat.create("<startTime><D><D=" + Lres.get().getString("startTime") + ">"));
    VFT_CHANNELS.addField(FieldFormat.create("<buffersReceived><L><D=" + Lres.get().getString("buffersReceived") + ">"));
    VFT_CHANNELS.addField(FieldFormat.create("<buffersSent><L><D=" + Lres.get().getString("buffersSent") + ">"));
    VFT_CHANNELS.addField(FieldFormat.create("<bytesReceived><L><D=" + Lres.get().getString("bytesReceived") + "><E=" + "bytes" + ">"));
    VFT_CHANNELS.addField(FieldFormat.create("<bytesSent><L><D=" + Lres.get().getString("bytesSent") + "><E=" + "bytes" + ">"));

    VFT_LISTENERS.addField(FieldFormat.create("<name><S><D=" + Cres.get().getString("name") + ">"));
    VFT_LISTENERS.addField(FieldFormat.create("<description><S><F=N><D=" + Cres.get().getString("description") + ">"));
    ff = FieldFormat.create("<status><I><D=" + Cres.get().getString("status") + ">");
    ff.addSelectionValue(1, "Starting");
    ff.addSelectionValue(2, "Running");
    ff.addSelectionValue(3, "Stopping");
    ff.addSelectionValue(4, "Retrying");
    ff.addSelectionValue(0, "Stopped");
    VFT_LISTENERS.addField(ff);
    VFT_LISTENERS.addField(FieldFormat.create("<startTime><D><D=" + Lres.get().getString("startTime") + ">"));
    VFT_LISTENERS.addField(FieldFormat.create("<backlog><I><F=N><D=" + Lres.get().getString("backlog") + ">"));
    VFT_LISTENERS.addField(FieldFormat.create("<commands><I><F=N><D=" + Lres.get().getString("commands") + ">"));
    VFT_LISTENERS.addField(FieldFormat.create("<sessions><I><F=N><D=" + Lres.get().getString("sessions") + ">"));
    
    // Each definition pairs a variable name with its format and places it in the remote group;
    // readVariableDefinitions hands out these same shared instances.
    VD_QUEUES = new VariableDefinition(V_QUEUES, VFT_QUEUES, true, false, Lres.get().getString("queues"), "remote");
    VD_CHANNELS = new VariableDefinition(V_CHANNELS, VFT_CHANNELS, true, false, Lres.get().getString("channels"), "remote");
    VD_LISTENERS = new VariableDefinition(V_LISTENERS, VFT_LISTENERS, true, false, Lres.get().getString("listeners"), "remote");
  }
  
  public MqDeviceDriver()
  {
    // Passes the display name and the connection property format to the base driver.
    super(Lres.get().getString("websphereMq"), ConnectionProperties.FORMAT);
  }

  @Override
  public void setupDeviceContext(DeviceContext deviceContext) throws ContextException
  {
    super.setupDeviceContext(deviceContext);

    // Five minutes: 5 * 60 * 1000 = 300000 ms, with the long suffix keeping the product in long
    // arithmetic.
    deviceContext.setDefaultSynchronizationPeriod(5 * 60 * 1000l);

    // Holds the address, port, channel and timeout that connect reads back through
    // getVariableObject; only holders of manager permissions may change it.
    VariableDefinition vd = new VariableDefinition("connectionProperties", ConnectionProperties.FORMAT, true, true,
                                                   Cres.get().getString("connectionProperties"), "access");
    vd.setIconId("var_connection");
    vd.setValueClass(ConnectionProperties.class);
    vd.setHelpId("ls_drivers_mq");
    vd.setWritePermissions(ServerPermissionChecker.getManagerPermissions());
    
    deviceContext.addVariableDefinition(vd);

    deviceContext.setDeviceType(DEVICE_TYPE);
  }

  @Override
  public void connect() throws DeviceException
  {
    try
    {
      // Reads the settings as the device context's caller controller, so they must have been
      // stored in the variable registered by setupDeviceContext.
      ConnectionProperties cp = (ConnectionProperties)getDeviceContext().getVariableObject("connectionProperties", getDeviceContext().getCallerController());
      
      agent = new PCFMessageAgent(cp.getAddress(), cp.getPort(), cp.getChannel());
      // Divides the timeout by 1000 with truncation: 2500 gives 2, and anything below 1000 gives
      // 0.
      agent.setWaitInterval(new Long(cp.getTimeout() / 1000L).intValue());
      
      // The base connect runs only after the agent exists; any failure above, including a missing
      // or wrongly typed property value, becomes a DeviceException and stops before this call.
      super.connect();
    }
    catch (Exception ex)
    {
      throw new DeviceException(ex.getMessage(), ex);
    }    
  }
  
  
  @Override
  public List<VariableDefinition> readVariableDefinitions() throws ContextException, DeviceException
  {
    List<VariableDefinition> res = new LinkedList<VariableDefinition>();

    res.add(VD_QUEUES);
    res.add(VD_CHANNELS);
    res.add(VD_LISTENERS);

    return res;
  }

  @Override
  public DataTable readVariableValue(VariableDefinition vd) throws DeviceException, DisconnectionException
  {
    try
    {
      // Dispatch is by variable name; a name that matches none of the three falls through to the
      // exception at the end.
      if (V_QUEUES.equals(vd.getName()))
        return readQueues();
      else if (V_CHANNELS.equals(vd.getName()))
        return readChannels();
      else if (V_LISTENERS.equals(vd.getName()))
        return readListeners();
    }
    catch (MQException ex)
    {
      // Reason codes that mean the link to the queue manager is lost
      if (ex.getReason() == 2009 || ex.getReason() == 2018 || ex.getReason() == 2538
       || ex.getReason() == 6124)
      {
        // Dropping the agent makes later reads fail with a DeviceException from the null reference
        // until connect builds a new one, and it stops disconnect from closing the lost link.
        agent = null;
        throw new DisconnectionException(ex.getMessage(), ex);
      }
      else
        throw new DeviceException(ex.getMessage(), ex);
    }
    catch (Exception ex)
    {
      // Covers the PCF, I/O and date-parse failures of the readers as well as other runtime
      // errors.
      throw new DeviceException(ex.getMessage(), ex);
    }
    
    throw new DeviceException("Unexpected device variable: " + vd);
  }
  
  private DataTable readQueues() throws PCFException, MQException, IOException, ParseException
  {
    DataTable res = new DataTable(VFT_QUEUES);
    
    // PCF status inquiry for all queues
    PCFMessage request = new PCFMessage(41);
    
    // The asterisk selects every queue, so the response array holds one message per queue and the
    // table gets one record per response; an empty array gives an empty table.
    request.addParameter(2016, "*");
    
    PCFMessage[] responses = agent.send(request);
    
    for (PCFMessage r : responses) 
    {
      DataRecord rec = res.addRecord();
      
      // Name, then depth, taken as returned by the agent without conversion.
      rec.addValue(r.getParameterValue(2016));
      rec.addValue(r.getParameterValue(3));
      
      String gd = r.getStringParameterValue(3130).trim();
      String gt = r.getStringParameterValue(3131).trim();
      
      // Date and time arrive as separate padded strings and are joined with a space to fit the
      // pattern, whose time part uses dots; if either is blank after trim, the last-get value is
      // null rather than a parse failure.
      rec.addValue(gd.length() == 0 || gt.length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(gd + " " + gt));
      
      String pd = r.getStringParameterValue(3128).trim();
      String pt = r.getStringParameterValue(3129).trim();
      
      rec.addValue(pd.length() == 0 || pt.length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(pd + " " + pt));
      
      int ma = r.getIntParameterValue(1227);
      
      // A value of -1 becomes null; other values are multiplied by 1000 in long arithmetic, so 90
      // becomes 90000.
      rec.addValue(ma == -1 ? null : ma * 1000L);
      
      int[] qt = r.getIntListParameterValue(1226);
      
      // The list holds two values, which go to the short-term and then the long-term average
      // fields; each is divided by 1000 with integer truncation, so 45500 becomes 45, and -1
      // becomes null.
      rec.addValue(qt[0] == -1 ? null : qt[0] / 1000);
      rec.addValue(qt[1] == -1 ? null : qt[1] / 1000);
      
      // Open input count, open output count, then uncommitted messages, in field order.
      rec.addValue(r.getParameterValue(17));
      rec.addValue(r.getParameterValue(18));
      
      rec.addValue(r.getParameterValue(1027));
    }
    
    return res;
  }
  
  private DataTable readChannels() throws PCFException, MQException, IOException, ParseException
  {
    DataTable res = new DataTable(VFT_CHANNELS);
    
    // PCF status inquiry for all channels
    PCFMessage request = new PCFMessage(42);
    
    // As in readQueues, the asterisk asks for every channel, giving one record per response
    // message.
    request.addParameter(3501, "*");
    
    PCFMessage[] responses = agent.send(request);
    
    for (PCFMessage r : responses) 
    {
      DataRecord rec = res.addRecord();
      
      rec.addValue(r.getParameterValue(3501));
      // The channel type and status codes feed the selection-value fields defined in the static
      // block.
      rec.addValue(r.getParameterValue(1511));
      rec.addValue(r.getParameterValue(1527));
      
      // Unlike readQueues there is no blank check, so a blank start date or time makes parse throw
      // and the whole read ends in a DeviceException.
      String sd = r.getStringParameterValue(3529).trim();
      String st = r.getStringParameterValue(3528).trim();
      
      rec.addValue(new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(sd + " " + st));
      // Counters go in field order: buffers received, buffers sent, bytes received, bytes sent.
      rec.addValue(r.getParameterValue(1539));
      rec.addValue(r.getParameterValue(1538));
      rec.addValue(r.getParameterValue(1536));
      rec.addValue(r.getParameterValue(1535));
    }
    
    return res;
  }

  private DataTable readListeners() throws PCFException, MQException, IOException, ParseException
  {
    DataTable res = new DataTable(VFT_LISTENERS);
    
    // PCF status inquiry for all listeners
    PCFMessage request = new PCFMessage(98);
    
    request.addParameter(3554, "*");
    
    PCFMessage[] responses = agent.send(request);
    
    for (PCFMessage r : responses) 
    {
      DataRecord rec = res.addRecord();
      
      // Name, description and status code, matching the first three listener fields.
      rec.addValue(r.getParameterValue(3554));
      rec.addValue(r.getParameterValue(3555));
      rec.addValue(r.getParameterValue(1599));
      
      String sd = r.getStringParameterValue(3556).trim();
      String st = r.getStringParameterValue(3557).trim();
      
      // Same start-time joining and parsing as readChannels, with the same failure on a blank
      // value.
      rec.addValue(new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").parse(sd + " " + st));
      // Backlog, commands and sessions, in the remaining field order.
      rec.addValue(r.getParameterValue(1602));
      rec.addValue(r.getParameterValue(1520));
      rec.addValue(r.getParameterValue(1518));
    }
    
    return res;
  }

  @Override
  public void disconnect() throws DeviceException
  {
    try
    {
      // The null check covers a driver that never connected and one whose agent was dropped after
      // a link loss.
      if (agent != null)
        agent.disconnect();
    }
    catch (MQException ex)
    {
      // An MQException from closing the agent is thrown before super.disconnect runs.
      throw new DeviceException(ex.getMessage(), ex);
    }
    
    super.disconnect();
  }
}
