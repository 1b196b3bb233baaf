/*
 * Drives MqDeviceDriver as its host would. The driver gets a fresh context, a one-record
 * connection-properties table built from the arguments is stored in it, and the driver connects.
 * Each variable the driver then defines is read and printed record by record as name=value pairs
 * before it disconnects.
 */
import com.renretec.aggregate.common.context.VariableDefinition;
import com.renretec.aggregate.common.datatable.DataRecord;
import com.renretec.aggregate.common.datatable.DataTable;
import com.renretec.aggregate.common.datatable.TableFormat;
import com.renretec.aggregate.common.device.DeviceContext;
import com.renretec.linkserver.plugin.device.mq.ConnectionProperties;
import com.renretec.linkserver.plugin.device.mq.MqDeviceDriver;

/**
 * Plays the host: sets the driver up, stores its connection properties, connects, prints every
 * variable it reads, and disconnects. Arguments: address port channel [timeout ms].
 */
public class MqDriverExample
{
  public static void main(String[] args) throws Exception
  {
    MqDeviceDriver driver = new MqDeviceDriver();
    DeviceContext context = new DeviceContext();
    driver.setupDeviceContext(context);

    DataTable cp = new DataTable(ConnectionProperties.FORMAT);
    // Values go to the fields of ConnectionProperties.FORMAT in the order given; with three
    // arguments, e.g. localhost 1414 APP.SVRCONN, the fourth value is 15000.
    cp.addRecord().addValue(args[0]).addValue(args[1]).addValue(args[2]).addValue(args.length > 3 ? args[3] : "15000");
    context.setVariable("connectionProperties", cp);

    driver.connect();
    System.out.println(driver.getDescription() + " at " + args[0] + ":" + args[1] + ", channel " + args[2]);
    for (VariableDefinition vd : driver.readVariableDefinitions())
    {
      DataTable table = driver.readVariableValue(vd);
      System.out.println(vd + ": " + table.getRecordCount() + " records");
      TableFormat format = table.getFormat();
      for (int r = 0; r < table.getRecordCount(); r++)
      {
        DataRecord rec = table.getRecord(r);
        StringBuilder line = new StringBuilder(" ");
        for (int f = 0; f < format.getFieldCount(); f++)
          line.append(' ').append(format.getField(f).getName()).append('=').append(rec.getValue(format.getField(f).getName()));
        System.out.println(line);
      }
    }
    driver.disconnect();
  }
}
